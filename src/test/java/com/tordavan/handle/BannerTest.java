/*
 * Checks the shelf's banner header under Robolectric, with the test server's banners and with a
 * cached banner list. The left ViewPager advances by itself and the right strip rotates its items.
 * A tap routes by the banner's URL to a web page, an issue popup or the subscription screen. Each
 * pager page and strip item carries its banner's index as its tag. tapLeft shows index n at pager
 * item n+1, so item 1 is the first banner. strip and dots find their views by fixed steps up and
 * across from the pager, so they depend on the header layout's nesting.
 */
package com.tordavan.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.activity.WebViewActivity;
import com.tordavan.BookApplication;
import com.tordavan.activity.MainActivity;
import com.tordavan.activity.SubWebviewActivity;
import com.tordavan.activity.SubscriptionActivity;
import com.tordavan.util.DiskLruCache;
import com.tordavan.util.MD5;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import hk.com.edigest.Device;
import hk.com.edigest.R;
import hk.com.edigest.Shelf;

/** The banner header of the shelf: the left pager, the right strip and the three link buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerTest {

	/**
	 * These static flags outlive a test in the same JVM. Setting them as at a fresh start lets the
	 * promotion test watch both end false after its refresh.
	 */
	@Before
	public void aNewProcess() {
		BookApplication.Weekly_cleanCache = true;
		BookApplication.RefreshUserToken = false;
	}

	@Test
	public void theLeftPagerAdvancesByItselfAndTheRightStripSlides() {
		MainActivity shelf = Shelf.start();
		ViewPager pager = pager(shelf);
		ViewGroup strip = strip(pager);
		// Banners load asynchronously. The test waits for the pager's adapter and for all three
		// strip items.
		assertTrue(Device.idleUntil(5000, () -> pager.getAdapter() != null && strip.getChildCount() == 3));
		// Item 1 holds banner 0, the first real page.
		assertEquals(1, pager.getCurrentItem());
		// The strip's children carry their tags in the order 2, 1, 0.
		assertEquals(List.of(2, 1, 0), tags(strip));
		// A single advance within 12 s moves the pager to item 2 and rotates the strip. The last
		// tag moves to the front, so 2, 1, 0 becomes 0, 2, 1.
		assertTrue(Device.idleUntil(12000, () -> pager.getCurrentItem() == 2 && tags(strip).equals(List.of(0, 2, 1))));
		// The second of five dots is lit, matching item 2, which holds banner 1.
		assertEquals(dots(pager), List.of(false, true, false, false, false));
	}

	@Test
	public void aTapOnABannerRoutesByItsUrl() {
		MainActivity shelf = Shelf.start();
		// One shadow is kept so that started activities can be taken in order across the whole
		// test.
		ShadowActivity started = shadowOf(shelf);
		ViewPager pager = pager(shelf);
		ViewGroup strip = strip(pager);
		assertTrue(Device.idleUntil(5000, () -> pager.getAdapter() != null && strip.getChildCount() == 3));

		// Banner 0 opens a web page in SubWebviewActivity with action "other" and the banner's
		// URL.
		tapLeft(pager, 0);
		Intent web = started.getNextStartedActivity();
		assertEquals(SubWebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("other", web.getStringExtra("action"));
		assertEquals("http://www.publisher.example/magazine/promo.html", web.getStringExtra("url"));

		// Banners 2 and 3 and strip item 1 open issue popups. popupText waits for each popup and
		// reads its issue number.
		tapLeft(pager, 2);
		assertEquals("201", popupText(R.id.issueNo));
		tapLeft(pager, 3);
		assertEquals("City Guide", popupText(R.id.issueNo));
		tapStrip(strip, 1);
		assertEquals("Travel Notes", popupText(R.id.issueNo));

		// A promotion opens for a result; closed, it refreshes the list and closes the popup.
		tapLeft(pager, 1);
		// The promotion is started for a result with request code 5. That lets the shelf act when
		// the page closes.
		ShadowActivity.IntentForResult promotion = started.getNextStartedActivityForResult();
		assertEquals(5, promotion.requestCode);
		assertEquals("promotion", promotion.intent.getStringExtra("action"));
		// The page is built by hand from the recorded intent, because Robolectric does not launch
		// it.
		SubWebviewActivity page = Robolectric.buildActivity(SubWebviewActivity.class, promotion.intent).setup().get();
		WebView webMain = page.findViewById(R.id.webMain);
		// The web view loads asynchronously. The URL must carry the promotion action and a
		// device_session parameter.
		assertTrue(Device.idleUntil(10000, () -> shadowOf(webMain).getLastLoadedUrl() != null));
		assertTrue(shadowOf(webMain).getLastLoadedUrl().startsWith(
				"http://www.members.example/mapi/eps/index.php?action=promotion&"));
		assertTrue(shadowOf(webMain).getLastLoadedUrl().contains("&device_session="));
		page.findViewById(R.id.btnClose).performClick();
		assertTrue(page.isFinishing());
		// The page's result is handed back through the shelf's shadow. This is what runs the
		// shelf's result handling.
		started.receiveResult(promotion.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertEquals(null, Shelf.popup());
		View loading = shelf.findViewById(R.id.page_loading);
		View refreshing = shelf.findViewById(R.id.ExtListGridViewLoading);
		// Right after the result, the popup is gone and both loading indicators show.
		assertTrue(loading.isShown() && refreshing.isShown());
		// The refresh is done once both indicators are hidden and both static flags are false.
		assertTrue(Device.idleUntil(10000, () -> !loading.isShown() && !refreshing.isShown()
				&& !BookApplication.Weekly_cleanCache && !BookApplication.RefreshUserToken));
		// The refreshed shelf must list the trial issue again.
		assertTrue(Shelf.find(shelf.getWindow().getDecorView(), "T100") != null);

		tapStrip(strip, 2);
		assertEquals("http://www.publisher.example/magazine/about.html", started.getNextStartedActivity().getStringExtra("url"));
		tapStrip(strip, 0);
		assertEquals(SubscriptionActivity.class.getName(), started.getNextStartedActivity().getComponent().getClassName());
		// Opening subscription from the strip also finishes the shelf.
		assertTrue(shelf.isFinishing());
		tapLeft(pager, 4);
		// The shelf's shadow still records the start made by a left banner after the shelf is
		// finishing.
		assertEquals(SubscriptionActivity.class.getName(), started.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theThreeLinkButtonsOpenTheirPages() {
		MainActivity shelf = Shelf.start();
		String[] urls = { "http://www.members.example/mapi/eps/index.php?action=editorchoice&",
				"http://m.partner.example/cgi/ipad/cbbc_search.cgi", "http://m.partner.example/cgi/ipad/warrant_search.cgi" };
		int[] buttons = { R.id.button2, R.id.button3, R.id.button4 };
		for (int i = 0; i < 3; i++) {
			shelf.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(shelf).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
			assertTrue(intent.getStringExtra("url"), intent.getStringExtra("url").startsWith(urls[i]));
		}
	}

	@Test
	public void cachedBannersUnlikeTheServersAreReplacedByThemOnceAndStopWithTheScreen() throws Exception {
		// Prepares the device by hand, because this test builds MainActivity itself instead of
		// calling Shelf.start.
		Device.prepare();
		// The cached list holds two left and three right banners, all linking to one issue. Their
		// pictures differ from the server's.
		JSONArray left = new JSONArray(), right = new JSONArray();
		for (int i = 1; i <= 2; i++)
			left.put(new JSONObject().put("bannerID", "9" + i).put("URL", "nav://ed/E200")
					.put("photoRetinaURL", "http://img.test.magazine.example/upload/banners/left" + i + ".jpg"));
		for (int i = 1; i <= 3; i++)
			right.put(new JSONObject().put("bannerID", "8" + i).put("URL", "nav://ed/E200")
					.put("photoRetinaURL", "http://img.test.magazine.example/upload/banners/right" + i + ".jpg"));
		JSONObject cached = new JSONObject().put("status", 1).put("banners",
				new JSONObject().put("android_ed_left", left).put("android_ed_right", right));
		// The banner list is cached under the MD5 of "Banner". Writing it before the shelf starts
		// makes the shelf read this list first.
		DiskLruCache.openCache(RuntimeEnvironment.getApplication(), null, null).putString(MD5.Md5("Banner"), cached.toString());

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ViewPager pager = pager(controller.get());
		ViewGroup strip = strip(pager);
		// A count of 7 is five banners plus the two pages that flank them. The cached two would
		// give 4, so the server's list has replaced the cached one.
		assertTrue(Device.idleUntil(10000, () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 7));
		// After half a second more, there are still five dots and the strip is unrotated. So the
		// replacement happened once and did not disturb the header.
		Device.idle(500);
		assertEquals(5, dots(pager).size());
		assertEquals(List.of(2, 1, 0), tags(strip));
		// Banner 0 now routes as the server's first banner does, to SubWebviewActivity.
		tapLeft(pager, 0);
		assertEquals(SubWebviewActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

		// One timer moves the pager: one page every 5 s.
		assertTrue(Device.idleUntil(7000, () -> pager.getCurrentItem() != 1));
		// 1.5 s after the first move, the pager is still on item 2. Only one advance has happened.
		Device.idle(1500);
		assertEquals(2, pager.getCurrentItem());
		// Pausing the screen stops the timer. Over 6 s, longer than one 5 s period, neither the
		// pager nor the strip's order changes.
		controller.pause();
		Device.idle(6000);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(List.of(0, 2, 1), tags(strip));
	}

	static ViewPager pager(Activity shelf) {
		// The header's pager is the ViewPager that ShelfData.find returns under the decor view.
		return ShelfData.find(shelf.getWindow().getDecorView(), ViewPager.class);
	}

	/** The right strip: the row of the left pager's block holds it next to the pager. */
	static ViewGroup strip(ViewPager pager) {
		// Three parents up from the pager is the block's row. Its second child wraps the strip as
		// its first child.
		ViewGroup row = (ViewGroup) pager.getParent().getParent().getParent();
		return (ViewGroup) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
	}

	/** Whether each dot under the pager is lit (white). */
	private static List<Boolean> dots(ViewPager pager) {
		// The dots row is the third child of the pager's parent.
		ViewGroup dots = (ViewGroup) ((ViewGroup) pager.getParent()).getChildAt(2);
		List<Boolean> lit = new ArrayList<Boolean>();
		for (int i = 0; i < dots.getChildCount(); i++) {
			// Each dot is drawn into a 12×12 bitmap, and its centre pixel (6, 6) is tested for
			// white. Real drawing relies on the class's native graphics mode.
			android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(12, 12, android.graphics.Bitmap.Config.ARGB_8888);
			dots.getChildAt(i).draw(new android.graphics.Canvas(b));
			lit.add(b.getPixel(6, 6) == android.graphics.Color.WHITE);
		}
		return lit;
	}

	/**
	 * Lists the strip's child tags in child order, which is the strip's visible order.
	 */
	private static List<Object> tags(ViewGroup strip) {
		List<Object> tags = new ArrayList<Object>();
		for (int i = 0; i < strip.getChildCount(); i++)
			tags.add(strip.getChildAt(i).getTag());
		return tags;
	}

	/** Shows the left banner of the given index, then taps it. */
	private static void tapLeft(ViewPager pager, int index) {
		// Jumps to item index+1 without animation, then idles 200 ms so the page is laid out.
		pager.setCurrentItem(index + 1, false);
		Device.idle(200);
		// ViewPager's child order need not follow item order, so the page is found by its tag.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (Integer.valueOf(index).equals(pager.getChildAt(i).getTag())) {
				pager.getChildAt(i).performClick();
				Device.idle(200);
				return;
			}
		throw new AssertionError("no page for banner " + index);
	}

	/** Touches the right banner of the given index and lifts the finger without moving. */
	private static void tapStrip(ViewGroup strip, int index) {
		for (int i = 0; i < strip.getChildCount(); i++)
			if (Integer.valueOf(index).equals(strip.getChildAt(i).getTag())) {
				View item = strip.getChildAt(i);
				// The down and the up are 80 ms apart and one pixel apart. This reads as a tap,
				// not a drag, to the strip's touch handling.
				long t = SystemClock.uptimeMillis();
				item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
				item.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 21, 21, 0));
				Device.idle(200);
				return;
			}
		throw new AssertionError("no item for banner " + index);
	}

	private static String popupText(int id) {
		// Waits up to 10 s for the popup, for its content to be visible and for a non-empty issue
		// number. Only then does it read the requested field.
		assertTrue(Device.idleUntil(10000, () -> Shelf.popup() != null
				&& Shelf.popup().findViewById(R.id.layout_popup_content).getVisibility() == View.VISIBLE
				&& ((TextView) Shelf.popup().findViewById(R.id.issueNo)).length() > 0));
		return ((TextView) Shelf.popup().findViewById(id)).getText().toString();
	}
}
