package effect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.activity.EpsActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import hk.com.edigest.Device;
import hk.com.edigest.Shelf;
import modle.ArticleModle;
import modle.ArticlePageAdapter;

/**
 * The reader as the phone runs it for these tests: a page opened with Shelf.read and closed as the
 * host does; and a finger on the screen (taps and drags dispatched to the reader's window at
 * screen points).
 */
final class Reader {

	private Reader() {
	}

	/** Opens the book at a page and waits until the page's effects are shown and settled. */
	static ActivityController<EpsActivity> show(Activity shelf, String fileID, String articleID) {
		ActivityController<EpsActivity> controller = Shelf.read(shelf, fileID, articleID, 0);
		page(controller.get());
		Device.idle(800);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		while (app.getNextStartedActivity() != null)
			;
		return controller;
	}

	/**
	 * Closes the reader as the phone does after it finishes; one still open is closed once its
	 * page is shown (as a user sees it before going back): a page's effects still being built
	 * when the reader goes would be handed to the next reader's page.
	 */
	static void close(ActivityController<EpsActivity> controller) {
		if (!controller.get().isFinishing()) {
			page(controller.get());
			controller.get().finish();
		}
		controller.pause().stop().destroy();
	}

	/** The page's effect frame once the reader shows the page's effects (under its kept background). */
	static ViewGroup page(Activity reader) {
		Device.idleUntil(15000, () -> {
			ViewGroup shown = EffectManager.getFlipperLayout();
			if (shown == null || shown.getChildCount() < 2 || shown.getRootView() != reader.getWindow().getDecorView())
				return false;
			// the page in view, its effects laid out
			int[] at = new int[2];
			shown.getLocationOnScreen(at);
			return at[0] == 0 && at[1] == 0 && shown.getChildAt(0).getWidth() > 0;
		});
		return (ViewGroup) EffectManager.getFlipperLayout().getChildAt(0);
	}

	/** A finger taps the page at a point of the page's design (data.js coordinates). */
	static void tapPage(Activity reader, float x, float y) {
		float[] at = onScreen(reader, x, y);
		tap(reader, at[0], at[1]);
	}

	/** A finger drags on the page from a point of the page's design by (dx, dy) of it. */
	static void dragPage(Activity reader, float x, float y, float dx, float dy) {
		float[] at = onScreen(reader, x, y);
		float scale = EffectManager.getPageScale();
		drag(reader, at[0], at[1], dx * scale, dy * scale);
	}

	/** Where a point of the page's design is on the screen. */
	static float[] onScreen(Activity reader, float x, float y) {
		View page = page(reader);
		int[] at = new int[2];
		page.getLocationOnScreen(at);
		float scale = EffectManager.getPageScale();
		return new float[] { at[0] + x * scale, at[1] + y * scale };
	}

	/** The articleID of the page the reader shows now. */
	static String shownArticle() {
		ArticlePageAdapter adapter = ArticlePageAdapter.getInstance();
		List<ArticleModle> list = ArticlePageAdapter.getDirection() == 2
				? adapter.getHArticleArr() : adapter.getVArticleArr();
		return list.get(adapter.getPageIndex()).getArticleID();
	}

	/** The colour the screen shows at a point of the page's design (the reader's window drawn as the phone draws it). */
	static int colourAt(Activity reader, float x, float y) {
		float[] at = onScreen(reader, x, y);
		return draw(reader).getPixel((int) at[0], (int) at[1]);
	}

	/**
	 * Draws the reader's window as the phone's display does for a frame, at the frame's time.
	 * (Robolectric draws no frames by itself: scrolls and view animations go on only when drawn,
	 * and a draw outside a frame would show them as at time 0.)
	 */
	static Bitmap draw(Activity reader) {
		View decor = reader.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
		ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
		decor.draw(new Canvas(screen));
		return screen;
	}

	/** Lets the simulated time pass while the display draws the window frame by frame. */
	static void frames(Activity reader, long millis) {
		for (long left = millis; left > 0; left -= 50) {
			Device.idle(50);
			draw(reader);
		}
	}

	/** The colour of a sample image of the vertical book at a fraction of its width and height. */
	static int colourOf(String file, float fx, float fy) {
		Bitmap image = BitmapFactory.decodeFile("stubs/server/data/books/vertical/" + file);
		return image.getPixel((int) (image.getWidth() * fx), (int) (image.getHeight() * fy));
	}

	/** Whether the screen shows at a point of the page what an image of the book shows at a fraction of it. */
	static boolean shows(Activity reader, float x, float y, String file, float fx, float fy) {
		return alike(colourOf(file, fx, fy), colourAt(reader, x, y));
	}

	/** Whether two colours are alike (JPEG and scaling change them a little). */
	static boolean alike(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) < 24 && Math.abs(Color.green(a) - Color.green(b)) < 24
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 24;
	}

	/** Waits until a shown view of the reader's window matches, and returns it. */
	static <T extends View> T await(Activity reader, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<T>();
		Device.idleUntil(15000, () -> {
			found.clear();
			collect(reader.getWindow().getDecorView(), type, test, found);
			return !found.isEmpty();
		});
		if (found.isEmpty())
			throw new AssertionError("no shown " + type.getSimpleName() + " that matches");
		return found.get(0);
	}

	/** The shown views of the tree that are of the type and match, in drawing order. */
	static <T extends View> List<T> all(View root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<T>();
		collect(root, type, test, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, Predicate<T> test, List<T> found) {
		if (!view.isShown())
			return;
		if (type.isInstance(view) && test.test(type.cast(view)))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), type, test, found);
	}

	/** Where the view's centre is on the screen. */
	static float[] centre(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		return new float[] { at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f };
	}

	/** A finger taps the screen at the view's centre. */
	static void tap(Activity activity, View view) {
		float[] c = centre(view);
		tap(activity, c[0], c[1]);
	}

	static void tap(Activity activity, float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(activity, down, MotionEvent.ACTION_DOWN, x, y);
		Device.idle(60);
		touch(activity, down, MotionEvent.ACTION_UP, x, y);
		Device.idle(300);
	}

	/** A finger is put down at a point and drawn by (dx, dy) in ten steps, then lifted. */
	static void drag(Activity activity, float x, float y, float dx, float dy) {
		long down = SystemClock.uptimeMillis();
		press(activity, down, x, y);
		for (int i = 1; i <= 10; i++)
			move(activity, down, x + dx * i / 10, y + dy * i / 10);
		lift(activity, down, x + dx, y + dy);
	}

	static void press(Activity activity, long down, float x, float y) {
		touch(activity, down, MotionEvent.ACTION_DOWN, x, y);
		Device.idle(20);
	}

	static void move(Activity activity, long down, float x, float y) {
		touch(activity, down, MotionEvent.ACTION_MOVE, x, y);
		Device.idle(20);
	}

	static void lift(Activity activity, long down, float x, float y) {
		touch(activity, down, MotionEvent.ACTION_UP, x, y);
		Device.idle(300);
	}

	/** Two quick taps at a point (well within the 300 ms of real time a double tap allows). */
	static void doubleTap(Activity activity, float x, float y) {
		for (int i = 0; i < 2; i++) {
			long down = SystemClock.uptimeMillis();
			touch(activity, down, MotionEvent.ACTION_DOWN, x, y);
			touch(activity, down, MotionEvent.ACTION_UP, x, y);
		}
		Device.idle(300);
	}

	/** Two fingers put down around a point, spread apart horizontally from one distance to another, and lifted. */
	static void pinch(Activity activity, float x, float y, float from, float to) {
		long down = SystemClock.uptimeMillis();
		touch(activity, down, MotionEvent.ACTION_DOWN, new float[] { x - from / 2 }, y);
		touch(activity, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new float[] { x - from / 2, x + from / 2 }, y);
		int steps = 10;
		for (int i = 1; i <= steps; i++) {
			Device.idle(20);
			float d = from + (to - from) * i / steps;
			touch(activity, down, MotionEvent.ACTION_MOVE, new float[] { x - d / 2, x + d / 2 }, y);
		}
		touch(activity, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new float[] { x - to / 2, x + to / 2 }, y);
		touch(activity, down, MotionEvent.ACTION_UP, new float[] { x - to / 2 }, y);
		Device.idle(300);
	}

	private static void touch(Activity activity, long down, int action, float[] xs, float y) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = y;
		}
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs.length, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}

	private static void touch(Activity activity, long down, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}
}
