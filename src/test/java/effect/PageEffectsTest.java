package effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.activity.EpsActivity;
import com.activity.PanoramaActivity;
import com.activity.WebViewActivity;
import com.tordavan.activity.MainActivity;

import eps.element.CoverElement;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import hk.com.edigest.Device;
import hk.com.edigest.Shelf;

/** The effects of the vertical sample book's pages, each on its page shown in the reader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageEffectsTest {

	private MainActivity shelf;
	private ActivityController<EpsActivity> controller;
	private EpsActivity reader;
	private ShadowApplication app;

	@Before
	public void download() {
		shelf = Shelf.start();
		Shelf.download(shelf, "T100", "T100-1");
		app = shadowOf(RuntimeEnvironment.getApplication());
	}

	private void show(String articleID) {
		controller = Reader.show(shelf, "T100-1", articleID);
		reader = controller.get();
	}

	@After
	public void close() {
		if (controller != null)
			Reader.close(controller);
	}

	@Test
	public void theCoverShowsItsImagesAndItsLinksOpenTheirPagesButNotUnderABlockedZone() {
		show("v001");
		// StaticImage: the page image; Group: its background with its badge and link above it
		assertTrue(Reader.shows(reader, 8, 256, "001/res/images/cover.jpg", 0.02f, 0.5f));
		assertTrue(Reader.shows(reader, 160, 130, "001/res/group_bg.png", 0.4f, 0.9f));
		assertTrue(Reader.shows(reader, 44, 84, "001/res/badge.png", 0.1f, 0.5f));
		assertTrue(Reader.shows(reader, 192, 84, "001/res/link_jump.png", 0.05f, 0.5f));

		// a Hyperlink opens its http page in the app's web view
		Reader.tapPage(reader, 100, 420);
		Intent web = app.getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.publisher.example/magazine/about.html", web.getStringExtra("url"));

		// the hidden link under the BlockedZone does nothing
		Reader.tapPage(reader, 100, 200);
		assertNull(app.getNextStartedActivity());

		// the Group's link jumps to page 7 of this book
		Reader.tapPage(reader, 260, 84);
		assertTrue(Device.idleUntil(10000, () -> "v007".equals(Reader.shownArticle())));
	}

	/** Which of the four frames of the sequence the screen shows. */
	private int frame() {
		for (int i = 1; i <= 4; i++)
			if (Reader.shows(reader, 30, 30, "005/seq/f" + i + ".jpg", 0.04f, 0.05f))
				return i;
		return 0;
	}

	@Test
	public void anImageSequencePlaysByItselfStopsOnATapAndFollowsASwipe() {
		show("v005");
		Set<Integer> seen = new HashSet<Integer>();
		assertTrue(Device.idleUntil(5000, () -> seen.add(frame()) && seen.size() >= 3));
		Reader.tapPage(reader, 104, 84);
		int stopped = frame();
		Device.idle(800);
		assertEquals(stopped, frame());
		Reader.dragPage(reader, 40, 84, 48, 0);
		assertEquals(stopped % 4 + 1, frame());
	}

	@Test
	public void aScrollerScrollsItsContentAndAtItsEdgeTheSwipeTurnsThePage() {
		show("v005");
		ScrollView scroller = Reader.await(reader, ScrollView.class, v -> v.getChildAt(0).getHeight() > v.getHeight());
		Reader.dragPage(reader, 280, 84, 0, -72);
		assertTrue(scroller.getScrollY() > 30);
		Reader.dragPage(reader, 280, 84, 0, 144);
		assertEquals(0, scroller.getScrollY());
		// at its side edges, a swipe across goes on to the page before
		Reader.dragPage(reader, 232, 84, 300, 0);
		assertTrue(Device.idleUntil(10000, () -> "v004".equals(Reader.shownArticle())));
	}

	@Test
	public void aParallaxMovesItsLayersAtTheirSpeedsAndSpringsBack() {
		show("v005");
		// the Parallax's two layers (the page's other Scroller comes after them)
		java.util.List<HorizontalScrollView> layers = Reader.all(Reader.page(reader), HorizontalScrollView.class, v -> true);
		float[] at = Reader.onScreen(reader, 192, 230);
		long down = android.os.SystemClock.uptimeMillis();
		Reader.press(reader, down, at[0], at[1]);
		Reader.move(reader, down, at[0] - 30, at[1]);
		Reader.move(reader, down, at[0] - 60, at[1]);
		Device.idle(100);
		int far = layers.get(0).getScrollX(), near = layers.get(1).getScrollX();
		assertTrue(far > 40);
		assertEquals(2 * far, near, 4);
		Reader.lift(reader, down, at[0] - 60, at[1]);
		assertTrue(Device.idleUntil(5000, () -> layers.get(0).getScrollX() == 0 && layers.get(1).getScrollX() == 0));
	}

	@Test
	public void aDragDropItemDroppedOnItsHoleFitsInItAndResetSendsItemsHome() {
		show("v006");
		// item C (autoStart) starts in its hole, at the upper hole's bottom right
		assertTrue(Reader.shows(reader, 272, 70, "006/res/item_c.png", 0.1f, 0.1f));
		assertFalse(Reader.shows(reader, 142, 130, "006/res/item_c.png", 0.1f, 0.1f));
		// item A dragged onto the upper hole settles in its centre
		Reader.dragPage(reader, 84, 74, 210, 10);
		Device.idle(1000);
		assertTrue(Reader.shows(reader, 262, 60, "006/res/item_a.png", 0.1f, 0.1f));
		assertFalse(Reader.shows(reader, 52, 50, "006/res/item_a.png", 0.1f, 0.1f));
		// the reset item sends every item home
		Reader.tapPage(reader, 84, 224);
		Device.idle(1000);
		assertTrue(Reader.shows(reader, 52, 50, "006/res/item_a.png", 0.1f, 0.1f));
		assertTrue(Reader.shows(reader, 142, 130, "006/res/item_c.png", 0.1f, 0.1f));
	}

	@Test
	public void anItemDroppedOnAHoleOfOtherValuesGoesBackHome() {
		show("v006");
		// item B (value 3) on the upper hole (values 1,2): back home
		Reader.dragPage(reader, 84, 154, 210, -70);
		Device.idle(1000);
		assertTrue(Reader.shows(reader, 52, 130, "006/res/item_b.png", 0.1f, 0.1f));
		// on the lower hole (value 3): pinned to its top left
		Reader.dragPage(reader, 84, 154, 210, 40);
		Device.idle(1000);
		assertTrue(Reader.shows(reader, 252, 160, "006/res/item_b.png", 0.1f, 0.1f));
		assertFalse(Reader.shows(reader, 52, 130, "006/res/item_b.png", 0.1f, 0.1f));
	}

	@Test
	public void aScratchCardShowsItsPrizeWhereTheFingerRubs() {
		show("v006");
		assertTrue(Reader.shows(reader, 60, 298, "006/res/scratch.png", 0.22f, 0.07f));
		Reader.dragPage(reader, 40, 298, 72, 0);
		assertTrue(Reader.shows(reader, 60, 298, "006/res/prize.jpg", 0.22f, 0.07f));
		assertEquals("v006", Reader.shownArticle());
	}

	@Test
	public void aPanoramaTapOpensThePanoramaOfItsFolder() {
		show("v006");
		Reader.tapPage(reader, 280, 350);
		Intent intent = app.getNextStartedActivity();
		assertEquals(PanoramaActivity.class.getName(), intent.getComponent().getClassName());
		String folder = intent.getStringExtra("imgForder");
		assertTrue(folder, folder.endsWith("006/pano/panorama/builddata/build0/"));
		for (int i = 0; i < 6; i++)
			assertTrue(new File(folder + i + ".jpg").isFile());
		// the phone starts it: (the panorama stand-in shows the front face flat)
		PanoramaActivity panorama = Robolectric.buildActivity(PanoramaActivity.class, intent).setup().get();
		ImageView face = Reader.await(panorama, ImageView.class, v -> v.getDrawable() instanceof BitmapDrawable && v.getWidth() > 100);
		Bitmap shown = ((BitmapDrawable) face.getDrawable()).getBitmap();
		assertTrue(Reader.alike(Reader.colourOf("006/pano/panorama/builddata/build0/0.jpg", 0.1f, 0.1f),
				shown.getPixel(shown.getWidth() / 10, shown.getHeight() / 10)));
		panorama.finish();
	}

	@Test
	public void webViewsLoadTheirLocalAndRemotePagesAndThePageShowsOnceLoaded() {
		show("v007");
		WebView local = Reader.await(reader, WebView.class, v -> shadowOf(v).getLastLoadDataWithBaseURL() != null);
		WebView remote = Reader.await(reader, WebView.class, v -> shadowOf(v).getLastLoadedUrl() != null);
		assertTrue(shadowOf(local).getLastLoadDataWithBaseURL().data.contains("A local page"));
		assertTrue(shadowOf(local).getLastLoadDataWithBaseURL().baseUrl.endsWith("007/web/"));
		assertEquals("http://www.publisher.example/magazine/webview.html", shadowOf(remote).getLastLoadedUrl());
		// the page's thumbnail stays over the page until a web page has loaded
		assertEquals(1, Reader.all(EffectManager.getFlipperLayout(), CoverElement.class, v -> true).size());
		shadowOf(local).getWebViewClient().onPageFinished(local, shadowOf(local).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(Device.idleUntil(3000, () -> Reader.all(EffectManager.getFlipperLayout(), CoverElement.class, v -> true).isEmpty()));
	}

	@Test
	public void aFullScreenWebViewOpensOverThePageFollowsItsLinksAndCloses() throws Exception {
		show("v007");
		Reader.tapPage(reader, 200, 445);
		WebView page = Reader.await(reader, WebView.class, v -> shadowOf(v).getLastLoadDataWithBaseURL() != null
				&& shadowOf(v).getLastLoadDataWithBaseURL().data.contains("A full-page web view"));
		WebViewClient client = shadowOf(page).getWebViewClient();
		// openwin: the note of the page's folder in the same view
		assertTrue(client.shouldOverrideUrlLoading(page, "openwin://pop/note.html"));
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("007/fsweb/pop/note.html"));
		assertTrue(new File(shadowOf(page).getLastLoadedUrl().replace("file://", "")).isFile());
		// http: loaded in the view itself
		assertFalse(client.shouldOverrideUrlLoading(page, "http://www.publisher.example/magazine/about.html"));
		// the close button takes the window away
		View closeButton = ((android.view.ViewGroup) page.getParent()).getChildAt(1);
		Reader.tap(reader, closeButton);
		assertFalse(page.isShown());
		// one without its properties block adds nothing to its page
		FrameLayout cell = new FrameLayout(reader);
		EffectManager.createEffect(reader, new JSONObject("{\"id\": 9, \"effectType\": \"FullScreenWebView\", "
				+ "\"frame\": {\"left\": 0, \"top\": 0, \"width\": 100, \"height\": 100}}"), cell, "");
		assertEquals(0, cell.getChildCount());
	}

	@Test
	public void aPdfPageShowsItsOverlayersAndDropsTheThumbnail() {
		show("v008");
		// PdfRenderer draws nothing here: the page stays empty and the effect goes on
		assertTrue(Device.idleUntil(3000, () -> Reader.all(EffectManager.getFlipperLayout(), CoverElement.class, v -> true).isEmpty()));
		assertTrue(Reader.shows(reader, 30, 30, "008/res/stamp.png", 0.05f, 0.1f));
		assertTrue(Reader.shows(reader, 30, 445, "008/res/close.png", 0.05f, 0.1f));
	}
}
