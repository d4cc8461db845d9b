/*
 * Tests downloading an issue from its shelf popup against a list built in setup. The list holds
 * the issues the server returns for "Trial,ED", plus copies of E201 whose books come from
 * ShelfData.slowly URLs, paced over set milliseconds, or from a path that fails. Setup caches that
 * list as the weekly list, starts MainActivity and waits for the last copy to reach the shelf.
 * Each test clicks a popup's download icon, then reads the popup's texts, DownloadTaskManager's
 * records and toasts. The slow server sleeps in real time, so waits either poll with
 * Device.idleUntil or use watch, which also moves the emulated clock.
 */
package com.tordavan.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tordavan.BookApplication;
import com.tordavan.activity.LibraryActivity;
import com.tordavan.activity.MainActivity;
import com.tordavan.download.DownloadTaskManager;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import hk.com.edigest.Device;
import hk.com.edigest.R;
import hk.com.edigest.Shelf;

/**
 * Downloading an issue from its popup: progress, the end of each book, the limit of three at a
 * time, and a book the server does not have. Issues new to the server (copies of its own, their
 * books fetched slowly or from a missing path) are given to the app as its cached list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IssueDownloadTest {

	/**
	 * Kept so the last test can pause, stop and destroy the shelf itself.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity shelf;
	private DownloadTaskManager downloads;

	@Before
	public void start() throws Exception {
		BookApplication.RefreshUserToken = false;
		Device.prepare();
		JSONArray server = ShelfData.serverIssues("Trial,ED");
		// Each copy below is made from this object, so every new issue inherits price "0".
		JSONObject ed = ShelfData.issue(server, "E201").put("price", "0");
		// E201 needs at least two books, or getJSONObject(1) throws JSONException.
		String v = ed.getJSONArray("bookData").getJSONObject(0).getString("url");
		String h = ed.getJSONArray("bookData").getJSONObject(1).getString("url");
		// Not passed through slowly: M100 and N100 request it directly, and the tests expect that
		// download to fail.
		String missing = "http://downloads.example/books/missing-1.xzip";
		// Book counts and paces serve each test. A201 has a 6 s and a 4 s book, L100 has three 5 s
		// books to fill the limit of three, and B100's 2 s book ends while C100's 7 s book still
		// runs. Each slowly call adds a fresh counter to the file name, so L100's three copies of
		// one package get different names.
		server.put(ShelfData.copy(ed, "A201", ShelfData.slowly(v, 6000), ShelfData.slowly(h, 4000)))
				.put(ShelfData.copy(ed, "L100", ShelfData.slowly(v, 5000), ShelfData.slowly(v, 5000), ShelfData.slowly(v, 5000)))
				.put(ShelfData.copy(ed, "B100", ShelfData.slowly(v, 2000)))
				.put(ShelfData.copy(ed, "C100", ShelfData.slowly(v, 7000)))
				.put(ShelfData.copy(ed, "M100", missing))
				.put(ShelfData.copy(ed, "N100", missing));
		// Stores the list under the weekly cache key with a newest-issue time in year 2999, so the
		// app treats it as current.
		ShelfData.cacheWeekly(RuntimeEnvironment.getApplication(), server);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		shelf = controller.get();
		// N100 is the last issue added, so finding it means the whole cached list is on the shelf
		// before a popup opens.
		assertTrue(Device.idleUntil(10000, () -> Shelf.find(shelf.getWindow().getDecorView(), "N100") != null));
		downloads = DownloadTaskManager.getInstance(shelf);
	}

	@Test
	public void theIconDownloadsEachBookWithProgressThenDownloadedAndTheLibraryHearsOfIt() {
		View popup = Shelf.openPopup(shelf, "A201");
		popup.findViewById(R.id.imgIssueDownload).performClick();
		assertEquals("Downloading", BookDownloadTest.text(popup, R.id.issueDownloadView));
		assertFalse(popup.findViewById(R.id.imgIssueDownload).isShown());

		// Cells are tagged with fileIDs, which copy sets to issueID-1, issueID-2 and so on.
		View cell = popup.findViewWithTag("A201-1");
		// Insertion-ordered sets keep each distinct value once. ring gathers the arc's white-pixel
		// counts and seen gathers the texts, so failure messages list them in order.
		Set<Integer> ring = new LinkedHashSet<Integer>();
		Set<String> seen = new LinkedHashSet<String>();
		Runnable look = () -> {
			// A hidden loading layout means the book's download is over, so its leftover texts are
			// not collected.
			if (!cell.findViewById(R.id.loadingLayout).isShown())
				return;
			if (cell.findViewById(R.id.progressBarArc).isShown())
				ring.add(drawn(cell.findViewById(R.id.progressBarArc)));
			seen.add(BookDownloadTest.text(cell, R.id.progressBarText));
			seen.add(BookDownloadTest.text(cell, R.id.txtTotalSize));
			seen.add(BookDownloadTest.text(cell, R.id.txtRemainTime));
		};
		assertTrue(watch(4000, () -> downloads.showDownloading().size() == 2, look));

		// The menu button starts LibraryActivity, which is built from that intent while the shelf
		// and popup stay alive.
		shelf.findViewById(R.id.imgBtnMenu3).performClick();
		LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class,
				shadowOf(shelf).getNextStartedActivity()).setup().get();
		GridView issues = library.findViewById(R.id.gvBook);
		assertTrue(watch(5000, () -> issues.getAdapter() != null, look));
		assertFalse(listed(issues, "A201"));

		// The 30 s budget covers both packages plus their processing, and look keeps sampling the
		// cell throughout.
		assertTrue(watch(30000, () -> "Downloaded".equals(BookDownloadTest.text(popup, R.id.issueDownloadView)), look));
		// 2 is the status each record is expected to hold once its book is done.
		assertEquals(2, downloads.getRecord("A201-1").optInt("status"));
		assertEquals(2, downloads.getRecord("A201-2").optInt("status"));
		assertFalse(popup.findViewWithTag("A201-2").findViewById(R.id.loadingLayout).isShown());
		// Three or more distinct pixel counts mean the ring was drawn at three or more sizes.
		assertTrue("the ring grows: " + ring, ring.size() >= 3);
		// The patterns match texts such as "120 kB/s", "Size:1.25MB" (the integer part may be
		// empty), "1 min" or "3 mins".
		assertTrue(seen.toString(), seen.stream().anyMatch(s -> s.matches("\\d+ kB/s")));
		assertTrue(seen.toString(), seen.stream().anyMatch(s -> s.matches("Size:\\d*\\.\\d\\dMB")));
		assertTrue(seen.toString(), seen.stream().anyMatch(s -> s.matches("\\d+ mins?")));
		assertTrue(seen.toString(), seen.contains("processing"));
		// The library already open must list A201 once it is done, without being rebuilt.
		assertTrue(Device.idleUntil(5000, () -> listed(issues, "A201")));
	}

	@Test
	public void aFourthBookAtATimeIsRefused() {
		Shelf.openPopup(shelf, "L100").findViewById(R.id.imgIssueDownload).performClick();
		// L100's three books take all three download slots.
		assertTrue(Device.idleUntil(5000, () -> downloads.showDownloading().size() == 3));
		Shelf.openPopup(shelf, "T100").findViewById(R.id.imgIssueDownload).performClick();
		assertEquals(shelf.getString(R.string.download_limit), ShadowToast.getTextOfLatestToast());
		assertNull(downloads.getRecord("T100-1"));
		// Lets L100's downloads run out so none is still going when the test ends.
		assertTrue(Device.idleUntil(20000, () -> downloads.showDownloading().isEmpty()));
	}

	@Test
	public void aBookTheServerDoesNotHaveEndsInTheDownloadErrorAndLosesItsRecord() {
		View popup = Shelf.openPopup(shelf, "M100");
		popup.findViewById(R.id.imgIssueDownload).performClick();
		String failed = shelf.getString(R.string.download_unknow_err);
		// The missing package must end with download_unknow_err in the popup label within 20 s,
		// and also as a toast.
		assertTrue(Device.idleUntil(20000, () -> failed.equals(BookDownloadTest.text(popup, R.id.issueDownloadView))));
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
		assertNull(downloads.getRecord("M100-1"));
		assertFalse(popup.findViewWithTag("M100-1").findViewById(R.id.loadingLayout).isShown());
	}

	@Test
	public void aFinishedIssueDoesNotWriteDownloadedOnTheOpenPopupOfAnother() {
		Shelf.openPopup(shelf, "B100").findViewById(R.id.imgIssueDownload).performClick();
		View other = Shelf.openPopup(shelf, "C100");
		other.findViewById(R.id.imgIssueDownload).performClick();
		// B100's book ends first, leaving BookApplication.downloadingList while C100's book still
		// runs.
		assertTrue(Device.idleUntil(15000, () -> !BookApplication.downloadingList.containsKey("B100")));
		assertEquals("Downloading", BookDownloadTest.text(other, R.id.issueDownloadView));
		assertTrue(Device.idleUntil(20000, () -> "Downloaded".equals(BookDownloadTest.text(other, R.id.issueDownloadView))));
	}

	@Test
	public void aShelfLeftByBackNoLongerHearsItsDownloads() {
		Shelf.openPopup(shelf, "N100").findViewById(R.id.imgIssueDownload).performClick();
		// The two backs leave the shelf, and the controller then takes it to destroyed.
		shelf.onBackPressed();
		shelf.onBackPressed();
		controller.pause().stop().destroy();
		// Only toasts shown after the shelf is gone are compared.
		int toasts = ShadowToast.shownToastCount();
		assertTrue(Device.idleUntil(20000, () -> downloads.getRecord("N100-1") == null));
		Device.idle(500);
		assertEquals("no error toast from a screen that is gone", toasts, ShadowToast.shownToastCount());
	}

	/**
	 * Lets time pass one main-looper task at a time, looking at the screen after each, until the
	 * condition holds or the time is up.
	 */
	private static boolean watch(long millis, BooleanSupplier until, Runnable look) {
		// Tasks run one at a time, so look sees the screen between them and not only after the
		// looper drains.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + millis, last = System.currentTimeMillis();
		while (!until.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			while (!main.isIdle()) {
				main.runOneTask();
				look.run();
			}
			// The phone's clock keeps pace with the real time the downloads take.
			long now = System.currentTimeMillis();
			// Math.max keeps the clock moving at least 1 ms per round, so delayed tasks still come
			// due.
			ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(1, now - last)));
			last = now;
			try {
				// The pause lets the download and server threads run between rounds.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}

	/**
	 * Items are read as JSONObjects, so an item of any other type throws ClassCastException.
	 */
	private static boolean listed(GridView library, String issueID) {
		for (int i = 0; i < library.getCount(); i++)
			if (issueID.equals(((JSONObject) library.getItemAtPosition(i)).optString("issueID")))
				return true;
		return false;
	}

	/** How much of the progress ring is drawn: its white pixels. */
	private static int drawn(View arc) {
		// Bitmap.createBitmap rejects a zero width or height, so an arc that is not yet laid out
		// still gets a 1×1 bitmap.
		Bitmap b = Bitmap.createBitmap(Math.max(1, arc.getWidth()), Math.max(1, arc.getHeight()), Bitmap.Config.ARGB_8888);
		arc.draw(new Canvas(b));
		int white = 0;
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (b.getPixel(x, y) == Color.WHITE)
					white++;
		return white;
	}
}
