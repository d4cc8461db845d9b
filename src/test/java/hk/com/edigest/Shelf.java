package hk.com.edigest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.activity.EpsActivity;
import com.tordavan.activity.MainActivity;
import com.tordavan.download.DownloadTaskManager;
import com.tordavan.handle.BookReader;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * What a user does on the shelf, through the app's own screens: start it, open an issue's popup,
 * download an issue, open a downloaded book in the reader.
 */
public final class Shelf {

	private Shelf() {
	}

	/** Starts the launcher on a prepared phone and waits until its list shows covers. */
	public static MainActivity start() {
		Device.prepare();
		MainActivity shelf = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.idleUntil(15000, () -> find(shelf.getWindow().getDecorView(), "T100") != null);
		return shelf;
	}

	/** The view tagged with the given tag (a cover is tagged with its issueID), or null. */
	public static View find(View view, Object tag) {
		return Device.find(view, v -> tag.equals(v.getTag()));
	}

	/** Taps the issue's cover and returns its popup once the issue is shown in it. */
	public static View openPopup(Activity shelf, String issueID) {
		find(shelf.getWindow().getDecorView(), issueID).performClick();
		Device.idleUntil(10000, () -> popup() != null
				&& popup().findViewById(R.id.layout_popup_content).getVisibility() == View.VISIBLE);
		return popup();
	}

	/** The content of the popup shown now, or null. */
	public static View popup() {
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return window != null && window.isShowing() ? window.getContentView() : null;
	}

	/** Downloads a free issue from its popup and waits until its books are unpacked. */
	public static void download(Activity shelf, String issueID, String... fileIDs) {
		openPopup(shelf, issueID).findViewById(R.id.imgIssueDownload).performClick();
		DownloadTaskManager manager = DownloadTaskManager.getInstance(shelf.getApplicationContext());
		Device.idleUntil(60000, () -> {
			for (String fileID : fileIDs) {
				JSONObject record = manager.getRecord(fileID);
				if (record == null || record.optInt("status") != 2)
					return false;
			}
			return true;
		});
	}

	/**
	 * Opens a downloaded book as the shelf does (BookReader), then plays the phone: the reader is
	 * started, and turned when it asks for another orientation, which recreates it. Returns the
	 * reader's controller, to pause, resume or destroy it as the phone would.
	 */
	public static ActivityController<EpsActivity> read(Activity shelf, String fileID, String articleID, int cellIndex) {
		ShadowActivity shadow = shadowOf(shelf);
		// (activities started from the reader's links are recorded there too)
		while (shadow.getNextStartedActivityForResult() != null)
			;
		BookReader reader = new BookReader(shelf);
		if (articleID == null)
			reader.showBook(fileID);
		else
			reader.showBook(fileID, articleID, cellIndex);
		Device.idleUntil(10000, () -> shadow.peekNextStartedActivityForResult() != null);
		Intent intent = shadow.getNextStartedActivityForResult().intent;
		ActivityController<EpsActivity> controller = Robolectric.buildActivity(EpsActivity.class, intent).setup();
		int asked = controller.get().getRequestedOrientation();
		boolean landscape = shelf.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !landscape
				|| asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && landscape) {
			RuntimeEnvironment.setQualifiers(landscape ? "port" : "land");
			// The recreated reader's window is shown, as the phone does after a rotation.
			controller.configurationChange().visible();
		}
		return controller;
	}
}
