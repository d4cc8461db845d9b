/*
 * Tests the weekly shelf, pull-to-refresh, the double back exit, the special list, footer tab
 * navigation and the badges chosen for a cached list. Before each test the static BookApplication
 * flags are reset so each start begins with both list caches marked for cleaning and no token
 * refresh pending. Helpers read covers by their tags, badges by visibility and tab icons by
 * resource id. open() takes the intent a screen started, checks its class and builds that
 * activity, so a test can walk from screen to screen.
 */
package com.tordavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavan.BookApplication;
import com.tordavan.handle.ShelfData;
import com.tordavan.util.ResConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import hk.com.edigest.Device;
import hk.com.edigest.R;
import hk.com.edigest.Shelf;

/** The Weekly and Special lists, the footer tabs and the top bar's book button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfListTest {

	@Before
	public void aNewProcess() {
		// These are static fields, so a value left by an earlier test would carry over; each is
		// set explicitly here.
		BookApplication.Weekly_cleanCache = true;
		BookApplication.Special_cleanCache = true;
		BookApplication.RefreshUserToken = false;
	}

	@Test
	public void theWeeklyListShowsTheServersCoversFourToARowWithTheirBadges() {
		MainActivity shelf = Shelf.start();
		// The row holding T100 has four covers, in the order the server lists them.
		assertEquals(List.of("T100", "E201", "E200", "E199"), row(shelf, "T100"));
		// An empty string stands for a hidden badge, as badges() reports it.
		assertEquals(List.of("Free", "New", "", ""), badges(shelf, "T100", "E201", "E200", "E199"));
		ImageView cover = Shelf.find(shelf.getWindow().getDecorView(), "E201").findViewById(R.id.image1);
		// Cover images arrive after the list is shown, so the test waits for the drawable to be
		// set.
		assertTrue(Device.idleUntil(10000, () -> cover.getDrawable() != null));
	}

	@Test
	public void theCachedListShowsFirstAndPullingDownBringsTheServersNewerList() throws Exception {
		Device.prepare();
		// A cache holding only E200, copied from the server data, so the cached list can be told
		// apart from the server's.
		JSONArray cached = new JSONArray().put(ShelfData.issue(ShelfData.serverIssues("Trial,ED"), "E200"));
		ShelfData.cacheWeekly(RuntimeEnvironment.getApplication(), cached);
		MainActivity shelf = Robolectric.buildActivity(MainActivity.class).setup().get();
		View decor = shelf.getWindow().getDecorView();
		assertTrue(Device.idleUntil(10000, () -> Shelf.find(decor, "E200") != null));
		// An extra two seconds gives a refresh that the start might trigger time to land before
		// T100's absence is checked.
		Device.idle(2000);
		assertNull("the server had nothing newer", Shelf.find(decor, "T100"));

		// A newer issue has been published since the list was cached.
		shelf.getSharedPreferences(ResConfig.other.Pref_name, 0).edit()
				.putString(ResConfig.pageType.Weekly, "2000-01-01 00:00:00").commit();
		ViewGroup list = shelf.findViewById(R.id.listGridView);
		View refreshing = shelf.findViewById(R.id.ExtListGridViewLoading);
		// No idle is run before the next assertions, so the refreshing header must appear from the
		// touch handling itself.
		pullDown(list);
		assertTrue(refreshing.isShown());
		assertEquals(shelf.getString(R.string.refreshing), ((TextView) refreshing.findViewById(R.id.tv_title)).getText());
		// The server's list replaces the cached one: T100 appears and the header hides again.
		assertTrue(Device.idleUntil(10000, () -> Shelf.find(decor, "T100") != null && !refreshing.isShown()));
		assertEquals(List.of("T100", "E201", "E200", "E199"), row(shelf, "T100"));
	}

	@Test
	public void backOnceWarnsAndBackAgainWithinTwoSecondsExits() {
		MainActivity shelf = Shelf.start();
		shelf.onBackPressed();
		// The first back only shows the exit_confirm toast; the activity keeps running.
		assertEquals(shelf.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
		assertFalse(shelf.isFinishing());
		Device.idle(500);
		// Half a second later, well inside the two seconds of the test name, a second back
		// finishes the shelf.
		shelf.onBackPressed();
		assertTrue(shelf.isFinishing());
	}

	@Test
	public void theSecondTabOpensTheSpecialListWithItsBadgesAndBanners() {
		MainActivity shelf = Shelf.start();
		shelf.findViewById(R.id.imgBtnMenu2).performClick();
		// The tab finishes the shelf instead of keeping it under the new screen; open() then
		// checks that SpecialActivity was started.
		assertTrue(shelf.isFinishing());
		SpecialActivity special = (SpecialActivity) open(shelf, SpecialActivity.class);
		View decor = special.getWindow().getDecorView();
		assertTrue(Device.idleUntil(15000, () -> Shelf.find(decor, "S300") != null));
		// The specials row holds S301 before S300.
		assertEquals(List.of("S301", "S300"), row(special, "S301"));
		assertEquals(List.of("New", "Free"), badges(special, "S301", "S300"));
		assertEquals(R.drawable.menu_icon_02_h, icon(special, R.id.imgBtnMenu2));
		assertEquals(R.drawable.menu_icon_01_n, icon(special, R.id.imgBtnMenu1));
		// The new screen's requests are not those of the client the previous screen shut down.
		androidx.viewpager.widget.ViewPager banner = ShelfData.find(decor, androidx.viewpager.widget.ViewPager.class);
		// The banner pager is filled from its own request; the test waits until the adapter is set
		// and reports 7 pages.
		assertTrue(Device.idleUntil(10000, () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 7));
	}

	@Test
	public void eachTabOpensItsScreenMarkedAndTheBookButtonOpensSubscription() {
		MainActivity shelf = Shelf.start();
		shelf.findViewById(R.id.imgBtnMenu3).performClick();
		// Each hop consumes the intent the previous screen started and builds that screen; the tab
		// clicked gets its _h icon there.
		Activity library = open(shelf, LibraryActivity.class);
		assertEquals(R.drawable.menu_icon_03_h, icon(library, R.id.imgBtnMenu3));
		library.findViewById(R.id.imgBtnMenu4).performClick();
		assertTrue(library.isFinishing());
		Activity bookmarks = open(library, BookMarkActivity.class);
		assertEquals(R.drawable.menu_icon_04_h, icon(bookmarks, R.id.imgBtnMenu4));
		assertEquals(R.drawable.menu_icon_03_n, icon(bookmarks, R.id.imgBtnMenu3));
		bookmarks.findViewById(R.id.imgBtnMenu1).performClick();
		MainActivity weekly = (MainActivity) open(bookmarks, MainActivity.class);
		assertEquals(R.drawable.menu_icon_01_h, icon(weekly, R.id.imgBtnMenu1));
		weekly.findViewById(R.id.imgBtnBook).performClick();
		// Only the intent's target is checked; the subscription screen itself is not built here.
		assertEquals(SubscriptionActivity.class.getName(),
				shadowOf(weekly).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void badgesFollowTheFirstTrialTheFirstEdAndEachSpecial() throws Exception {
		Device.prepare();
		JSONArray server = ShelfData.serverIssues("Trial,ED,Special");
		JSONObject trial = ShelfData.issue(server, "T100"), ed = ShelfData.issue(server, "E200"),
				special = ShelfData.issue(server, "S300");
		// Eight cached issues cloned from three server issues. Trace: T1 (3 days, free) shows Free
		// and T2 is dropped; E1 (6 days, 18) shows New although E2 is younger; E2 and E3 (20 days,
		// free) show nothing; S1 (3 days) New, S2 (7 days, free) Free, S3 (7 days, 38) nothing.
		JSONArray cached = new JSONArray()
				.put(aged(trial, "T1", 3, "0")).put(aged(trial, "T2", 1, "0"))
				.put(aged(ed, "E1", 6, "18")).put(aged(ed, "E2", 1, "18")).put(aged(ed, "E3", 20, "0"))
				.put(aged(special, "S1", 3, "0")).put(aged(special, "S2", 7, "0")).put(aged(special, "S3", 7, "38"));
		ShelfData.cacheWeekly(RuntimeEnvironment.getApplication(), cached);
		MainActivity shelf = Robolectric.buildActivity(MainActivity.class).setup().get();
		View decor = shelf.getWindow().getDecorView();
		assertTrue(Device.idleUntil(10000, () -> Shelf.find(decor, "S3") != null));
		// Two Trial issues are cached, but only T1 gets onto the shelf.
		assertNull("only the first Trial is listed", Shelf.find(decor, "T2"));
		assertEquals(List.of("T1", "E1", "E2", "E3"), row(shelf, "T1"));
		assertEquals(List.of("S1", "S2", "S3"), row(shelf, "S1"));
		assertEquals(List.of("Free", "New", "", "", "New", "Free", ""),
				badges(shelf, "T1", "E1", "E2", "E3", "S1", "S2", "S3"));
	}

	/** The issue under another id, published the given days (and half a day) ago, at that price. */
	private static JSONObject aged(JSONObject issue, String issueID, int days, String price) throws Exception {
		// 86400000L makes the product a long. Example: days = 3 gives now minus 259,200,000 minus
		// 43,200,000 = 302,400,000 ms, three and a half days back.
		long time = System.currentTimeMillis() - days * 86400000L - 43200000L;
		// Parsing the text gives a new object, so the server issue passed in keeps its own fields
		// and each call gets its own copy.
		return new JSONObject(issue.toString()).put("issueID", issueID).put("price", price)
				.put("publicationDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time)));
	}

	/** Drags the list down from its top and lets go, as a finger does. */
	static void pullDown(View list) {
		// Every event shares the down time t, so the view reads them as one gesture.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y + step * 60, 0));
		// The finger lifts at y = 610 at t + 240, 600 px below where it went down.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, y + 600, 0));
	}

	/** The issueIDs of the covers in the row that holds the given one. */
	private static List<String> row(Activity shelf, String issueID) {
		// A cover's parent view is its row, and each child's tag is its issueID.
		ViewGroup row = (ViewGroup) Shelf.find(shelf.getWindow().getDecorView(), issueID).getParent();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++)
			if (!"".equals(row.getChildAt(i).getTag()))
				ids.add((String) row.getChildAt(i).getTag());
		return ids;
	}

	private static List<String> badges(Activity shelf, String... issueIDs) {
		List<String> badges = new ArrayList<String>();
		for (String id : issueIDs) {
			TextView badge = Shelf.find(shelf.getWindow().getDecorView(), id).findViewById(R.id.txtStatus);
			// A hidden badge counts as "", whatever text it still holds.
			badges.add(badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "");
		}
		return badges;
	}

	private static int icon(Activity screen, int tab) {
		// This is the resource id Robolectric recorded when it created the tab's drawable.
		return shadowOf(((ImageView) screen.findViewById(tab)).getDrawable()).getCreatedFromResId();
	}

	/** Takes the screen the activity started and opens it, as the phone does. */
	static Activity open(Activity from, Class<? extends Activity> cls) {
		// getNextStartedActivity takes the intent off the queue, so a second call returns the next
		// one started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
		// 300 ms of idle time lets the new screen's start-up work run before the test reads it.
		Device.idle(300);
		return screen;
	}
}
