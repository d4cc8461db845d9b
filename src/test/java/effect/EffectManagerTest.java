/*
 * Each test starts the shelf and downloads T100-1. show then opens that book in an EpsActivity at
 * the given article, closing any reader it opened before, and close does the same after the test.
 * The test walks the link schemes the router handles, either by tapping at page coordinates or by
 * calling a web page's WebViewClient. It then checks the intent the app started, the article now
 * shown, a view that appeared, or the reader's finishing state and result.
 */
package effect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.TextureView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.activity.EpsActivity;
import com.activity.WebViewActivity;
import com.tordavan.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import hk.com.edigest.Device;
import hk.com.edigest.Shelf;

/** The link router (EffectManager.GotoUrl) as links of the sample pages and web pages reach it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectManagerTest {

	private MainActivity shelf;
	private ActivityController<EpsActivity> controller;
	/**
	 * Records activities started from any of the app's screens.
	 */
	private ShadowApplication app;

	@Before
	public void download() {
		shelf = Shelf.start();
		Shelf.download(shelf, "T100", "T100-1");
		app = shadowOf(RuntimeEnvironment.getApplication());
	}

	@After
	public void close() {
		// Null when the test failed before show ran.
		if (controller != null)
			Reader.close(controller);
	}

	private EpsActivity show(String articleID) {
		// Only one reader is tracked, so the previous one is closed before the next opens.
		if (controller != null)
			Reader.close(controller);
		controller = Reader.show(shelf, "T100-1", articleID);
		return controller.get();
	}

	@Test
	public void eachSchemeOfALinkGoesWhereItNames() {
		EpsActivity reader = show("v001");
		// https with target _blank: the browser
		Reader.tapPage(reader, 280, 420);
		// getNextStartedActivity takes the oldest unread intent, so each tap's intent must be read
		// before the next tap.
		Intent browser = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://www.publisher.example/magazine/promo.html"), browser.getData());
		// mailto: a mail to the address
		Reader.tapPage(reader, 100, 470);
		Intent mail = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// A mailto link becomes ACTION_SEND with the address as the only EXTRA_EMAIL entry.
		assertArrayEquals(new String[] { "editor@publisher.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// navto: page 3 of this book
		Reader.tapPage(reader, 280, 470);
		// navto turns the page inside the same reader instead of starting an intent.
		assertTrue(Device.idleUntil(10000, () -> "v003".equals(Reader.shownArticle())));

		// links of a web page on page 7
		reader = show("v007");
		WebView page = Reader.await(reader, WebView.class, v -> true);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// true means the client took the link itself and started WebViewActivity rather than
		// loading it in the page.
		assertTrue(client.shouldOverrideUrlLoading(page, "http://www.publisher.example/magazine/about.html"));
		assertEquals(WebViewActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		// openwin: the page's window over the page
		client.shouldOverrideUrlLoading(page, "openwin://popup/more.html");
		// The window is told apart from the page by identity and by the data it has loaded.
		WebView window = Reader.await(reader, WebView.class, v -> v != page && shadowOf(v).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(window).getLastLoadDataWithBaseURL().data.contains("A page opened in a window"));
		// videofile: the video full screen
		client.shouldOverrideUrlLoading(page, "videofile://media/clip.mp4");
		// Only the TextureView's appearance is checked; the video starts no intent.
		Reader.await(reader, TextureView.class, v -> true);
		// jump: page 4 of this book
		client.shouldOverrideUrlLoading(page, "jump://4#1");
		assertTrue(Device.idleUntil(10000, () -> "v004".equals(Reader.shownArticle())));

		// action: a Button's, back to the shelf with the url
		reader = show("v004");
		Reader.tapPage(reader, 248, 400);
		// An action link finishes the reader with RESULT_OK and hands the URL back in the "url"
		// extra.
		assertTrue(reader.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
		assertEquals("action://bookshelf/open/subscription", shadowOf(reader).getResultIntent().getStringExtra("url"));
		// preview: back to the shelf with the url
		reader = show("v008");
		Reader.tapPage(reader, 280, 460);
		assertTrue(reader.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
		assertEquals("preview://S301/read", shadowOf(reader).getResultIntent().getStringExtra("url"));
		// action://close: the reader closes
		reader = show("v008");
		// v008 is shown again because the previous reader is finishing, and here only the
		// finishing is checked.
		Reader.tapPage(reader, 100, 460);
		assertTrue(reader.isFinishing());
	}
}
