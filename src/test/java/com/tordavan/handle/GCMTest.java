/*
 * Checks push handling under Robolectric. The shelf registers for push once per process and stores
 * the id in the app's preferences. A message push posts a notification that opens the shelf. A
 * new-publication push starts GCMIntentService, which downloads the free issue and leaves the paid
 * one alone. Pushes are sent as broadcasts built by push, and the started service is run by hand
 * with Robolectric's intent-service controller.
 */
package com.tordavan.handle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tordavan.BookApplication;
import com.tordavan.activity.LibraryActivity;
import com.tordavan.activity.MainActivity;
import com.tordavan.download.DownloadTaskManager;
import com.tordavan.util.ResConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import hk.com.edigest.Device;
import hk.com.edigest.R;
import hk.com.edigest.Shelf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GCMTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theRegistrationIdIsSentOnce() throws Exception {
		BookApplication.SendRegistrationId = false; // as at the process start (other tests here ran before)
		MainActivity shelf = Shelf.start();
		// Registration runs in the background. The flag flips first, then the preference is
		// written.
		assertTrue(Device.idleUntil(5000, () -> BookApplication.SendRegistrationId));
		SharedPreferences prefs = app.getSharedPreferences(ResConfig.other.Pref_name, Context.MODE_PRIVATE);
		assertTrue(Device.idleUntil(5000, () -> prefs.contains("registration_id")));
		// The stored id must equal what register returns in this test environment.
		assertEquals(GoogleCloudMessaging.getInstance(app).register("x"), prefs.getString("registration_id", null));

		// The next screen does not register again.
		prefs.edit().remove("registration_id").commit();
		shelf.findViewById(R.id.imgBtnMenu3).performClick();
		// Menu button 3 starts the library, which is built here from the recorded intent. After a
		// second of idling the key must still be absent.
		Robolectric.buildActivity(LibraryActivity.class, shadowOf(shelf).getNextStartedActivity()).setup();
		Device.idle(1000);
		assertFalse(prefs.contains("registration_id"));
	}

	@Test
	public void aMessagePushPostsANotificationThatOpensTheShelf() {
		Device.prepare();
		app.sendBroadcast(push().putExtra("message", "Issue 202 is out"));
		Device.idle(100);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under id 1. Its title is the push title string and its text
		// is the pushed message.
		Notification notification = shadowOf(manager).getNotification(1);
		assertNotNull(notification);
		assertEquals(app.getString(R.string.gcm_title), shadowOf(notification).getContentTitle().toString());
		assertEquals("Issue 202 is out", shadowOf(notification).getContentText().toString());
		// The notification's content intent must open MainActivity.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntents()[0];
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void aNewPubPushOnWifiDownloadsAFreeIssueButNotAPaidOne() {
		Device.prepare();
		DownloadTaskManager downloads = DownloadTaskManager.getInstance(app);
		IssueDownloadDBOpenHelper issues = IssueDownloadDBOpenHelper.getInstance(app);
		// E201 is a paid issue and E199 a free one. Each push is handled in turn.
		for (String issue : new String[] { "E201", "E199" }) {
			app.sendBroadcast(push().putExtra("new-pub", issue));
			Device.idle(100);
			Intent service = shadowOf(app).getNextStartedService();
			assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
			assertEquals(issue, service.getStringExtra("new-pub"));
			// Each broadcast starts GCMIntentService with the pushed id. Robolectric only records
			// the start, so the service is created and handed the intent here.
			Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
		}
		// Waits up to 15 s for the free book's record to reach status 2, which marks a finished
		// download. The paid issue must have neither a book record nor an issue entry.
		assertTrue(Device.idleUntil(15000, () -> downloads.getRecord("E199-1") != null
				&& downloads.getRecord("E199-1").optInt("status") == 2));
		assertNotNull(issues.find("E199"));
		assertNull(downloads.getRecord("E201-1"));
		assertNull(issues.find("E201"));
	}

	/** A push as the push service hands it to the app. */
	private static Intent push() {
		// The push action and the app's category are what the receiver listens for.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("hk.com.edigest");
	}
}
