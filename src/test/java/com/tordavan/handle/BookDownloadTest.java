/*
 * Checks the issue popup under Robolectric. It covers what the popup shows for a new paid issue
 * and a free trial, and which button area it offers for paid, free and downloaded issues. It also
 * covers how a downloaded book opens the reader and how the shelf follows the link the reader
 * returns. Last, it checks which issues BookDownload's list treats as downloaded. Popups open
 * through Shelf.openPopup and downloads run through Shelf.download. The reader is built by hand
 * from the intent the shelf started, and its result is handed back through the shelf's shadow.
 */
package com.tordavan.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.EpsActivity;
import com.tordavan.BookApplication;
import com.tordavan.activity.MainActivity;
import com.tordavan.activity.SubscriptionActivity;
import com.tordavan.download.DownloadTaskManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import hk.com.edigest.Device;
import hk.com.edigest.R;
import hk.com.edigest.Shelf;

/** The issue popup, its button area, and reading a downloaded book from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookDownloadTest {

	@Before
	public void aNewProcess() {
		// These static flags outlive a test in the same JVM. They are reset to their values at a
		// fresh start.
		BookApplication.Weekly_cleanCache = true;
		BookApplication.RefreshUserToken = false;
	}

	@Test
	public void thePopupShowsTheIssueItsBooksAndASubscriptionBlockWhoseButtonsShowTheNewAppDialog() {
		MainActivity shelf = Shelf.start();
		final View popup = Shelf.openPopup(shelf, "E201");
		assertEquals("201", text(popup, R.id.issueNo));
		assertTrue(popup.findViewById(R.id.txtIssueWord).isShown());
		// E201 must be dated two days (2 × 86,400,000 ms) before now, in dd/MM/yyyy in the default
		// locale.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
				.format(new Date(System.currentTimeMillis() - 2 * 86400000L)), text(popup, R.id.issueDate));
		assertEquals("New", text(popup, R.id.txtIssueStatus));
		// Only a trial issue shows the version label, as checked for T100 below.
		assertFalse(popup.findViewById(R.id.txtIssueVersion).isShown());
		ViewGroup books = popup.findViewById(R.id.bookLayout);
		assertEquals(2, books.getChildCount());
		// Each book row is tagged with its fileID, in the order the issue lists its books.
		assertEquals("E201-1", books.getChildAt(0).getTag());
		assertEquals("E201-2", books.getChildAt(1).getTag());
		assertTrue(text(books.getChildAt(1), R.id.txtTotalSize).endsWith(" KB"));
		// With two books, the issue's description stays hidden. The one-book trial below shows its
		// own.
		assertFalse("no description under two books",
				Device.visibleTexts().contains("This week: the main book and a landscape supplement."));
		ImageView cover = popup.findViewById(R.id.issueCover);
		// Cover, subscription block and prices load asynchronously. The assertion message prints
		// all three states if the 10 s wait fails.
		boolean ok = Device.idleUntil(10000, () -> cover.getDrawable() != null
				&& popup.findViewById(R.id.layout_sub_issue).isShown() && text(popup, R.id.sub_1m_price).equals("$68"));
		assertTrue(cover.getDrawable() + " " + popup.findViewById(R.id.layout_sub_issue).isShown() + text(popup, R.id.sub_1m_price), ok);
		assertEquals("$18", text(popup, R.id.sub_1i_price));
		assertEquals("$738", text(popup, R.id.sub_12m_price));
		assertFalse(popup.findViewById(R.id.imgIssueDownload).isShown());
		// Each of the five subscription buttons must show a dialog with a message. The negative
		// button must close it before the next click.
		for (int button : new int[] { R.id.subIssue1, R.id.subMonth1, R.id.subMonth3, R.id.subMonth6, R.id.subMonth12 }) {
			popup.findViewById(button).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertTrue(shadowOf(dialog).getMessage().length() > 0);
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Device.idle(100);
			assertFalse(dialog.isShowing());
		}

		View trial = Shelf.openPopup(shelf, "T100");
		assertEquals("Free", text(trial, R.id.txtIssueStatus));
		assertEquals("Trial version", text(trial, R.id.txtIssueVersion));
		assertEquals(1, ((ViewGroup) trial.findViewById(R.id.bookLayout)).getChildCount());
		assertTrue(Device.visibleTexts().contains("A free sample issue with every kind of interactive page."));
	}

	@Test
	public void theButtonAreaIsTheIconForFreeTheBlockForPaidAndDownloadedForAnUnzippedXzipBook() {
		MainActivity shelf = Shelf.start();
		View paid = Shelf.openPopup(shelf, "E200");
		assertTrue(Device.idleUntil(10000, () -> paid.findViewById(R.id.layout_sub_issue).isShown()));
		// For E200 only the single-issue button is offered.
		assertFalse("the months are offered only for an issue under 9 days", paid.findViewById(R.id.subMonth1).isShown());
		assertTrue(paid.findViewById(R.id.subIssue1).isShown());
		assertFalse(paid.findViewById(R.id.imgIssueDownload).isShown());

		View free = Shelf.openPopup(shelf, "E199");
		// The free issue shows the download icon instead of the subscription block or a downloaded
		// label.
		assertTrue(free.findViewById(R.id.imgIssueDownload).isShown());
		assertFalse(free.findViewById(R.id.layout_sub_issue).isShown());
		assertFalse(free.findViewById(R.id.issueDownloadView).isShown());

		Shelf.download(shelf, "E199", "E199-1");
		JSONObject record = DownloadTaskManager.getInstance(shelf).getRecord("E199-1");
		// Status 2 is the record's state once the download has finished.
		assertEquals(2, record.optInt("status"));
		File folder = new File(record.optString("filepath"));
		// The book is left unpacked in its folder, with articles.json and page folder 001. No
		// .xzip or .zip archive remains beside it.
		assertTrue(new File(folder, "articles.json").isFile());
		assertTrue(new File(folder, "001").isDirectory());
		assertFalse(new File(folder.getPath() + ".xzip").exists());
		assertFalse(new File(folder.getPath() + ".zip").exists());

		// Reopening the popup after the download replaces the download icon with the Downloaded
		// label.
		View downloaded = Shelf.openPopup(shelf, "E199");
		assertEquals("Downloaded", text(downloaded, R.id.issueDownloadView));
		assertTrue(downloaded.findViewById(R.id.issueDownloadView).isShown());
		assertFalse(downloaded.findViewById(R.id.imgIssueDownload).isShown());
		assertFalse(downloaded.findViewById(R.id.layout_sub_issue).isShown());
	}

	@Test
	public void aDownloadedBookOpensInTheReaderWhoseSubscriptionAndPreviewLinksTheShelfFollows() {
		MainActivity shelf = Shelf.start();
		// The trial book must be downloaded first, so that tapping it in the popup opens the
		// reader.
		Shelf.download(shelf, "T100", "T100-1");

		// A preview link returned by the reader opens that issue's popup on the shelf. The loading
		// cover must be gone afterwards.
		read(shelf, "preview://S301/read");
		assertTrue(Device.idleUntil(10000, () -> Shelf.popup() != null
				&& "City Guide".equals(text(Shelf.popup(), R.id.issueNo))));
		assertFalse(shelf.findViewById(R.id.page_loading).isShown());

		// The subscription link starts SubscriptionActivity and finishes the shelf.
		read(shelf, "action://bookshelf/open/subscription");
		assertEquals(SubscriptionActivity.class.getName(),
				shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shelf.isFinishing());
	}

	/**
	 * Taps the downloaded book in its popup, opens the reader the shelf starts, and closes it as its
	 * link to the given URL does; the shelf gets the reader's result.
	 */
	private static void read(MainActivity shelf, String url) {
		// The book row is found by its fileID tag.
		Shelf.openPopup(shelf, "T100").findViewWithTag("T100-1").performClick();
		ShadowActivity shadow = shadowOf(shelf);
		// The reader is started for a result with request code 200. The loading cover stays shown
		// while the reader is open.
		assertTrue(Device.idleUntil(10000, () -> shadow.peekNextStartedActivityForResult() != null));
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(200, started.requestCode);
		assertEquals(EpsActivity.class.getName(), started.intent.getComponent().getClassName());
		assertTrue(shelf.findViewById(R.id.page_loading).isShown());
		ActivityController<EpsActivity> reader = Robolectric.buildActivity(EpsActivity.class, started.intent).setup();
		// After one second the reader is still open and shows the T100-1 book, read through the
		// article adapter's singleton.
		Device.idle(1000);
		assertFalse(reader.get().isFinishing());
		assertEquals("T100-1", modle.ArticlePageAdapter.getInstance().getVArticleArr().get(0).getFileID());
		// The reader ends with RESULT_OK and the link's URL under "url". It is then taken through
		// pause, stop and destroy before the result reaches the shelf.
		reader.get().setResult(Activity.RESULT_OK, new Intent().putExtra("url", url));
		reader.get().finish();
		reader.pause().stop().destroy();
		shadow.receiveResult(started.intent, shadowOf(reader.get()).getResultCode(), shadowOf(reader.get()).getResultIntent());
	}

	static String text(View parent, int id) {
		// Casts the view to TextView. A missing id or a view of another type makes this throw.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The library's list keeps an issue that lists no books, as downloaded, and reads the others. */
	@Test
	public void anIssueWithoutBooksCountsAsDownloaded() throws Exception {
		MainActivity shelf = Shelf.start();
		// BookDownload is built on the shelf and its decor view so that its list can be driven
		// directly.
		BookDownload books = new BookDownload(shelf, (ViewGroup) shelf.getWindow().getDecorView());
		JSONObject bare = new JSONObject().put("issueID", "X1");
		// X1 has no bookData. X2 lists a book, X2-1, that has not been downloaded.
		JSONObject unfetched = new JSONObject("{\"issueID\":\"X2\",\"bookData\":[{\"fileID\":\"X2-1\"}]}");
		books.initData(new ArrayList<JSONObject>(Arrays.asList(bare, unfetched)));
		// Only the bookless issue counts as downloaded.
		assertEquals(Arrays.asList(bare), books.getDownloadedIssue());
	}
}
