package effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.activity.EpsActivity;
import com.activity.WebViewActivity;
import com.tordavan.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import hk.com.edigest.Device;
import hk.com.edigest.Shelf;

/** Standard pages (a page image with its banner) of both sample books, shown in the reader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandardEffectTest {

	private ActivityController<EpsActivity> controller;
	private EpsActivity reader;

	@After
	public void close() {
		if (controller != null)
			Reader.close(controller);
	}

	/** The page image of the standard page shown (the zoom layer's first image). */
	private ImageView pageImage() {
		LinearLayout images = Reader.await(reader, LinearLayout.class,
				v -> v.getParent() != null && v.getParent().getClass().getName().endsWith("StandardEffect$ContentLayout")
						&& v.getChildAt(0) instanceof ImageView);
		return (ImageView) images.getChildAt(0);
	}

	@Test
	public void theVerticalPageDropsItsBannerPageAndItsImageZoomsAndMoves() {
		MainActivity shelf = Shelf.start();
		Shelf.download(shelf, "T100", "T100-1");
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		controller = Reader.show(shelf, "T100-1", "v002");
		reader = controller.get();
		ImageView page = pageImage();
		int width = page.getWidth();
		// the banner drops down above the page image and shows its page: its link opens the browser
		assertTrue(Device.idleUntil(3000, () -> {
			int[] at = new int[2];
			page.getLocationOnScreen(at);
			return at[1] > 60;
		}));
		ImageView more = Reader.await(reader, ImageView.class, v -> v.getWidth() > 0 && v.getWidth() < width / 2 && v.hasOnClickListeners());
		Reader.tap(reader, more);
		Intent browser = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.publisher.example/magazine/promo.html", browser.getDataString());

		float[] at = Reader.centre(page);
		// a double tap zooms the image in, another zooms it back out
		Reader.doubleTap(reader, at[0], at[1] + 40);
		assertTrue(Device.idleUntil(3000, () -> page.getWidth() > width * 2.4));
		Reader.doubleTap(reader, at[0], at[1] + 40);
		assertTrue(Device.idleUntil(3000, () -> page.getWidth() == width));
		// two fingers spread it
		Reader.pinch(reader, at[0], at[1] + 40, 60, 160);
		assertTrue(page.getWidth() > width * 1.5);
		// and a finger moves it
		int[] before = new int[2];
		page.getLocationOnScreen(before);
		Reader.drag(reader, at[0], at[1] + 40, 60, 0);
		int[] after = new int[2];
		page.getLocationOnScreen(after);
		assertTrue(after[0] > before[0] + 20);
	}

	@Test
	public void theHorizontalSpreadShowsTwoBannerHalvesAndEachOpensItsPageInAWindow() {
		MainActivity shelf = Shelf.start();
		Shelf.download(shelf, "E199", "E199-1");
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		controller = Reader.show(shelf, "E199-1", "h002");
		reader = controller.get();
		assertEquals("h002", Reader.shownArticle());
		Device.idle(1500);
		java.util.List<ImageView> halves = Reader.all(EffectManager.getFlipperLayout(), ImageView.class, v -> v.hasOnClickListeners());
		assertEquals(2, halves.size());
		for (ImageView half : halves)
			// keeping the banners' proportions (384 x 64)
			assertEquals(half.getWidth() * 64 / 384f, half.getHeight(), 1f);
		// the left half opens its page in a window over the spread
		Reader.tap(reader, halves.get(0));
		ImageView link = Reader.await(reader, ImageView.class, v -> v.hasOnClickListeners() && !halves.contains(v));
		View window = (View) link.getParent();
		assertTrue(Device.idleUntil(1000, () -> window.getWidth() > 0));
		Reader.tap(reader, link);
		assertEquals(WebViewActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		// a tap on the dimmed spread beside the window closes it
		int[] at = new int[2];
		window.getLocationOnScreen(at);
		Reader.tap(reader, at[0] - 15, at[1] + 20);
		assertFalse(link.isShown());
	}
}
