/*
 * Starts the shelf screen under arranged conditions and checks what happens as it comes up:
 * leftover caches removed only on the first screen, an interrupted download finished, the FAQ
 * fetched and cached, a release notice or update popup chosen by saved and installed versions, the
 * offline notice and a restart when the network returns, analytics hits and no ad, and failed HTTP
 * requests not blocking later ones. Some values outlive a test, such as the FAQ flag and the
 * tracker's hits, so the tests reset them by hand before use.
 */
package com.tordavan.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.tordavan.BookApplication;
import com.tordavan.download.DownloadTaskManager;
import com.tordavan.download.broadcasereceiver.NetworkBroadcastReceiver;
import com.tordavan.util.ApiDefaultParams;
import com.tordavan.util.DiskLruCache;
import com.tordavan.util.Http;
import com.tordavan.util.MD5;
import com.tordavan.util.ResConfig;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import hk.com.edigest.Device;
import hk.com.edigest.R;
import hk.com.edigest.Shelf;

/** What every screen does as it starts: background work, the network check, ads and analytics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theFirstScreenCachesTheFaqRemovesOldCachesOnceAndResumesAnUnfinishedDownload() throws Exception {
		Device.prepare();
		// Reset so the wait further down sees the flag turn true during this start rather than
		// find it already set.
		BookApplication.GetApiFaq = false; // as at the process start (other tests here ran before)
		// Left on the phone by an earlier version and an earlier run: old caches, and a download
		// the app was closed in the middle of.
		File oldCache = touch(new File(app.getCacheDir(), "old.img"));
		File oldPdf = touch(new File(app.getFilesDir(), "pdf/old.pdf"));
		File downloads = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		// A record added straight to the download database, with its target file in the external
		// downloads folder, is the unfinished download the shelf must pick up and complete.
		com.tordavan.download.database.DBOpenHelper.getInstance(app).add("T100-1", "http://downloads.example/books/T100-1.xzip",
				new File(downloads, "T100-1.xzip").getPath(), "{}");

		MainActivity shelf = Shelf.start();
		DownloadTaskManager manager = DownloadTaskManager.getInstance(app);
		// Waits up to 15 seconds for the record's status to reach 2; the next check then requires
		// articles.json in the folder the record points to.
		assertTrue(Device.idleUntil(15000, () -> manager.getRecord("T100-1").optInt("status") == 2));
		assertTrue(new File(manager.getRecord("T100-1").optString("filepath"), "articles.json").exists());
		assertTrue(Device.idleUntil(5000, () -> BookApplication.GetApiFaq));
		// The cached FAQ is looked up under the MD5 of the FAQ URL and parsed as a JSON array of
		// question objects.
		JSONArray faq = new JSONArray(DiskLruCache.openCache(app, null, null).getString(MD5.Md5(ResConfig.api.FaqUrl)));
		assertEquals("How do I download an issue?", faq.getJSONObject(0).getString("question"));
		assertFalse(oldCache.exists());
		assertFalse(oldPdf.exists());
		// Besides removing the caches, start-up leaves a .nomedia file in the parent of the
		// external cache folder.
		assertTrue(new File(app.getExternalCacheDir().getParentFile(), ".nomedia").exists());
		assertNull(Shelf.popup()); // the version is current: no update popup, no notice

		// The caches are removed once only.
		File newCache = touch(new File(app.getCacheDir(), "new.img"));
		shelf.findViewById(R.id.imgBtnMenu3).performClick();
		Robolectric.buildActivity(LibraryActivity.class, shadowOf(shelf).getNextStartedActivity()).setup();
		Device.idle(2000);
		// A file made after the first clean-up survives the library screen's start, so the removal
		// runs only on the first screen.
		assertTrue(newCache.exists());
	}

	@Test
	public void theReleaseNoticeShowsOnceForANewVersion() {
		Device.prepare();
		// With an older version saved in preferences the shelf must show the release notice;
		// closing it removes the popup.
		ResConfig.setSharedPreferences(app, "OldVersion", "0.9"); // saved by the version before
		MainActivity shelf = Shelf.start();
		assertTrue(Device.idleUntil(5000, () -> Shelf.popup() != null));
		View notice = Shelf.popup();
		assertEquals(app.getString(R.string.notice_title), ((TextView) notice.findViewById(R.id.updateTitle)).getText().toString());
		assertTrue(((TextView) notice.findViewById(R.id.updateContent)).getText().toString().startsWith("Version 1.0:"));
		notice.findViewById(R.id.updateClose).performClick();
		assertNull(Shelf.popup());

		shelf.findViewById(R.id.imgBtnMenu3).performClick();
		Robolectric.buildActivity(LibraryActivity.class, shadowOf(shelf).getNextStartedActivity()).setup();
		Device.idle(2000);
		// Starting the library screen after the notice was closed shows no popup, so the notice
		// appears once per new version.
		assertNull(Shelf.popup());
	}

	@Test
	public void anOlderVersionGetsTheUpdatePopup() throws Exception {
		Device.prepare();
		// The phone runs version 0.9 of the app (the process starts with that version).
		PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		// Changing versionName on the fetched PackageInfo and installing it again makes the
		// package manager report 0.9; ApiDefaultParams.init is called again so the shelf starts as
		// in a process running that version.
		installed.versionName = "0.9";
		shadowOf(app.getPackageManager()).installPackage(installed);
		ApiDefaultParams.init(app);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(Device.idleUntil(5000, () -> Shelf.popup() != null));
		View update = Shelf.popup();
		assertEquals(app.getString(R.string.update_title), ((TextView) update.findViewById(R.id.updateTitle)).getText().toString());
		assertEquals(app.getString(R.string.update_content) + "https://play.google.com/store/apps/details?id=hk.com.edigest",
				((TextView) update.findViewById(R.id.updateContent)).getText().toString());
		// (Its Close ends the app: not pressed here.)
	}

	@Test
	public void offlineTheScreenShowsTheNoticeAndStartsAgainWhenTheNetworkReturns() {
		Device.prepare();
		Device.setNetwork(false);
		// The controller is kept because controller.get after the broadcast returns a new activity
		// instance, which assertNotSame checks against the offline one.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity offline = controller.get();
		assertEquals(View.VISIBLE, offline.findViewById(R.id.network_disconnect_layout).getVisibility());
		Device.idle(1000);
		assertNull(Shelf.find(offline.getWindow().getDecorView(), "T100"));

		Device.setNetwork(true);
		// With the network back, this broadcast must recreate the screen with the offline notice
		// gone and the shelf loading, including the T100 issue.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Device.idle(100);
		MainActivity online = controller.get();
		assertNotSame(offline, online);
		assertEquals(View.GONE, online.findViewById(R.id.network_disconnect_layout).getVisibility());
		assertTrue(Device.idleUntil(10000, () -> Shelf.find(online.getWindow().getDecorView(), "T100") != null));

		// Each connectivity change reaches the app's receiver once.
		int[] calls = { 0 };
		NetworkBroadcastReceiver.getInstance().setNetworkCallbackListener(new NetworkBroadcastReceiver.NetworkCallbackListener() {
			public void networkDisConnect() {
				calls[0]++;
			}

			public void networkConnect() {
				calls[0]++;
			}
		});
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Device.idle(100);
		// One broadcast must produce exactly one callback of either kind; two registrations of the
		// receiver would give 2.
		assertEquals(1, calls[0]);
	}

	@Test
	public void noAdShowsAndScreensAndEventsAreTracked() {
		Tracker tracker = GoogleAnalytics.getInstance(app).getTracker(ResConfig.api.GaTrackingId);
		// The tracker is shared with earlier tests, so its hits are cleared and the checks below
		// see only this test's hits.
		tracker.hits.clear(); // kept from the tests before
		MainActivity shelf = Shelf.start();
		assertTrue(hit(tracker, "appview", "Weekly Issue"));
		shelf.findViewById(R.id.imgBtnMenu3).performClick();
		assertTrue(hit(tracker, "event", "Library"));
		Robolectric.buildActivity(LibraryActivity.class, shadowOf(shelf).getNextStartedActivity()).setup();
		assertTrue(hit(tracker, "appview", "Library"));
		Device.idle(1000);
		// After a second of idling no dialog has been shown and no further activity started, which
		// is how the test sees that no ad appeared.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(shelf).getNextStartedActivity());
	}

	/** Whether the tracker kept a hit of the type naming the screen (appview) or with the label (event). */
	private static boolean hit(Tracker tracker, String type, String name) {
		// The hit type is read from &t, and the name from &el for an event or &cd otherwise; a
		// Library event matches a hit holding &t=event and &el=Library.
		for (Map<String, String> hit : tracker.hits)
			if (type.equals(hit.get("&t")) && name.equals(hit.get(type.equals("event") ? "&el" : "&cd")))
				return true;
		return false;
	}

	private static File touch(File file) throws Exception {
		file.getParentFile().mkdirs();
		// Opening and closing a FileOutputStream creates an empty file, or empties an existing
		// one; the parent folders are made first because a path such as pdf/old.pdf may lack them.
		new FileOutputStream(file).close();
		return file;
	}

	/** A refused request gives its connection back, so the screen's later requests still go out. */
	@Test
	public void refusedRequestsLeaveTheConnectionsFree() {
		Device.prepare();
		Http http = new Http();
		// Each refused request returns null, and the third, to a page that exists, must still
		// return content after the two refusals.
		assertNull(http.getUrlContent("http://api.magazine.example/no-such-page"));
		assertNull(http.getUrlContent("http://api.magazine.example/no-such-page"));
		assertNotNull(http.getUrlContent("http://api.magazine.example/magazine/about.html"));
	}
}
