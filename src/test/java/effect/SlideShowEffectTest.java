package effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.activity.EpsActivity;
import com.tordavan.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

import hk.com.edigest.Device;
import hk.com.edigest.Shelf;

/**
 * The slideshows of page 4 of the vertical sample book: fade-in (top left), scroll (top right),
 * cube (bottom left, reversed), none (bottom right, stops at its ends) and curve (at the foot), and
 * the Buttons between them: prev, next, first and last (goto states 0 and 2 of the fade-in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideShowEffectTest {

	private static final float[] FADE_IN = { 24, 24 }, SCROLL = { 200, 24 }, CUBE = { 24, 170 }, NONE = { 200, 170 },
			CURVE = { 24, 440 };
	private ActivityController<EpsActivity> controller;
	private EpsActivity reader;

	@Before
	public void showThePage() {
		MainActivity shelf = Shelf.start();
		Shelf.download(shelf, "T100", "T100-1");
		controller = Reader.show(shelf, "T100-1", "v004");
		reader = controller.get();
	}

	@After
	public void close() {
		Reader.close(controller);
	}

	/** Which slide (1 to 3) the slideshow at that corner shows, 0 for none. */
	private int slide(float[] at) {
		for (int i = 1; i <= 3; i++)
			if (Reader.shows(reader, at[0] + 6, at[1] + 6, "004/res/s" + i + ".jpg", 0.04f, 0.05f))
				return i;
		return 0;
	}

	/**
	 * Waits, as the display draws, until the slideshow at that corner stands still on a slide (as a
	 * user sees it before acting: a tick of its wall-clock timer that came just before a stopping
	 * tap still moves it once), and returns that slide.
	 */
	private int still(float[] at) {
		int[] shown = { slide(at) };
		assertTrue(Device.idleUntil(10000, () -> {
			Reader.frames(reader, 1000);
			int now = slide(at);
			boolean still = now != 0 && now == shown[0];
			shown[0] = now;
			return still;
		}));
		return shown[0];
	}

	/**
	 * Taps a playing slideshow where the display last drew it: a turn that its timer began just
	 * before is caught where the user sees it.
	 */
	private void tapShown(float[] at) {
		Reader.frames(reader, 100);
		Reader.tapPage(reader, at[0] + 80, at[1] + 60);
	}

	private boolean highlighted(float x, float y) {
		return Reader.shows(reader, x - 44, y - 14, "004/res/btn_hi.png", 0.06f, 0.15f);
	}

	private void swipe(float[] at, float dx) {
		Reader.dragPage(reader, at[0] + (dx < 0 ? 150 : 10), at[1] + 60, dx, 0);
		Reader.frames(reader, 1200);
	}

	@Test
	public void theFadeInSlideshowPlaysStopsOnATapFollowsASwipeAndItsButtonsShowTheirSlides() {
		Set<Integer> seen = new HashSet<Integer>();
		assertTrue(Device.idleUntil(6000, () -> seen.add(slide(FADE_IN)) && seen.size() >= 3));
		// a tap stops it
		Reader.tapPage(reader, 104, 84);
		Device.idle(600);
		int stopped = slide(FADE_IN);
		Device.idle(2500);
		assertEquals(stopped, slide(FADE_IN));
		// a swipe to the left shows the next slide
		swipe(FADE_IN, -80);
		assertEquals(stopped % 3 + 1, slide(FADE_IN));
		// the Last button shows slide 3 and stays highlighted with it; First shows slide 1
		Reader.tapPage(reader, 74, 400);
		assertTrue(Device.idleUntil(2000, () -> slide(FADE_IN) == 3));
		assertTrue(highlighted(74, 400));
		assertTrue(!highlighted(306, 340));
		Reader.tapPage(reader, 306, 340);
		assertTrue(Device.idleUntil(2000, () -> slide(FADE_IN) == 1));
		assertTrue(highlighted(306, 340));
		assertTrue(!highlighted(74, 400));
	}

	@Test
	public void theViewPagerSlideshowsPlayStopOnATapAndFollowASwipe() {
		Set<Integer> scrolled = new HashSet<Integer>(), turned = new HashSet<Integer>(), curved = new HashSet<Integer>();
		assertTrue(Device.idleUntil(8000, () -> {
			scrolled.add(slide(SCROLL));
			turned.add(slide(CUBE));
			curved.add(slide(CURVE));
			return scrolled.size() >= 3 && turned.size() >= 3 && curved.size() >= 3;
		}));
		tapShown(SCROLL);
		int stopped = still(SCROLL);
		Device.idle(2500);
		assertEquals(stopped, slide(SCROLL));
		swipe(SCROLL, -170);
		assertEquals(stopped % 3 + 1, slide(SCROLL));
		swipe(SCROLL, 170);
		assertEquals(stopped, slide(SCROLL));
	}

	@Test
	public void aButtonMovesEverySlideshowItNames() {
		// (the scroll and cube slideshows play: a tap stops each)
		tapShown(SCROLL);
		tapShown(CUBE);
		int scroll = still(SCROLL), cube = still(CUBE);
		assertEquals(1, slide(NONE));
		// Next names the scroll, cube and none slideshows
		Reader.tapPage(reader, 190, 340);
		Reader.frames(reader, 1200);
		assertEquals(scroll % 3 + 1, slide(SCROLL));
		assertEquals((cube + 1) % 3 + 1, slide(CUBE));
		assertEquals(2, slide(NONE));
		// Prev names the scroll and none slideshows
		Reader.tapPage(reader, 74, 340);
		Reader.frames(reader, 1200);
		assertEquals(scroll, slide(SCROLL));
		assertEquals((cube + 1) % 3 + 1, slide(CUBE));
		assertEquals(1, slide(NONE));
	}

	@Test
	public void aSlideshowThatStopsAtItsEndsTakesNoSwipePastThem() {
		assertEquals(1, slide(NONE));
		swipe(NONE, 170);
		assertEquals(1, slide(NONE));
		swipe(NONE, -170);
		swipe(NONE, -170);
		assertEquals(3, slide(NONE));
		swipe(NONE, -170);
		assertEquals(3, slide(NONE));
		swipe(NONE, 170);
		assertEquals(2, slide(NONE));
	}
}
