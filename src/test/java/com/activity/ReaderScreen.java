package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tordavan.activity.MainActivity;
import com.tordavan.download.DownloadTaskManager;

import config.ReaderConfig;
import eps.action.tablibrary.framework.BMFramework;
import eps.action.tablibrary.framework.FlashNoticeFramework;
import eps.action.tablibrary.framework.LaunchFramework;
import eps.component.BorderLayout;
import eps.component.flipper.FlipperItem;
import eps.component.flipper.FlipperView;
import eps.element.CoverElement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import modle.ArticlePageAdapter;
import modle.DBOpenHelper;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import hk.com.edigest.Device;
import hk.com.edigest.R;
import hk.com.edigest.Shelf;

/**
 * What the reader's tests share: opening a downloaded book from the shelf and closing it as the
 * phone does, and the reader's parts as the user sees them.
 */
abstract class ReaderScreen {

	protected MainActivity shelf;
	protected EpsActivity reader;

	@After
	public void closeReader() {
		if (reader != null)
			close(reader);
	}

	/**
	 * Downloads an issue from the shelf unless its books are downloaded already: the download
	 * manager is a singleton that outlives a test in this JVM, so an earlier test's download is
	 * still there.
	 */
	static void download(Activity shelf, String issueID, String... fileIDs) {
		DownloadTaskManager manager = DownloadTaskManager.getInstance(shelf.getApplicationContext());
		for (String fileID : fileIDs) {
			JSONObject record = manager.getRecord(fileID);
			if (record == null || record.optInt("status") != 2) {
				Shelf.download(shelf, issueID, fileIDs);
				return;
			}
		}
	}

	/** The folder a downloaded book was unpacked to. */
	static File folder(String fileID) {
		return new File(DownloadTaskManager.getInstance(RuntimeEnvironment.getApplication()).getRecord(fileID)
				.optString("filepath"));
	}

	/** Destroys a finished reader, as the phone does once it has left the screen. */
	static void close(EpsActivity reader) {
		if (!reader.isFinishing())
			reader.finish();
		if (!reader.isDestroyed())
			ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(reader);
	}

	// --- the reader's parts, as the user sees them

	static int page() {
		return ArticlePageAdapter.getInstance().getPageIndex();
	}

	static int cell() {
		return ArticlePageAdapter.getInstance().getVPageData(page()).getCellIndex();
	}

	/** The number of layer views of the centre page's cell, 0 while it shows a thumbnail. */
	int layers() {
		View cell = centre().getChildAt(0);
		return cell instanceof CoverElement || !(cell instanceof ViewGroup) ? 0 : ((ViewGroup) cell).getChildCount();
	}

	FlipperView flipper() {
		return (FlipperView) find(reader.topView, FlipperView.class);
	}

	FlipperItem centre() {
		return flipper().getChildByPageType(205);
	}

	/** The article title shown in the navigation bar. */
	String title() {
		return ((TextView) find(nav(), TextView.class)).getText().toString();
	}

	View nav() {
		return reader.topView.findViewById(1000);
	}

	/**
	 * A button of the navigation bar: side 0 (Home, Contents) or 1 (Share, Bookmark), once the bar
	 * is shown and laid out, as a user waits to see it before tapping.
	 */
	View button(int side, int index) {
		View button = ((ViewGroup) nav().findViewById(side == 0 ? 10000 : 10001)).getChildAt(index);
		assertTrue(Device.idleUntil(10000, () -> button.isShown() && button.getWidth() > 0 && !nav().isLayoutRequested()));
		return button;
	}

	ListView contents() {
		return reader.topView.findViewById(1001);
	}

	LaunchFramework strip() {
		return reader.topView.findViewById(1002);
	}

	BMFramework panel() {
		return reader.topView.findViewById(1003);
	}

	/** A weblink notice: 0 left, 1 right. */
	View notice(int index) {
		List<View> notices = new ArrayList<View>();
		for (int i = 0; i < reader.topView.getChildCount(); i++)
			if (reader.topView.getChildAt(i) instanceof FlashNoticeFramework)
				notices.add(reader.topView.getChildAt(i));
		return notices.get(index);
	}

	/**
	 * Taps the page in its left border strip, which no effect of the page takes, once the page has
	 * settled: the flipper ignores taps while a page or cell switch keeps it locked.
	 */
	void tapPage() {
		assertTrue(Device.idleUntil(10000, () -> !flipper().isLocked()));
		Finger.tap(reader.topView, 10, reader.topView.getHeight() / 3f);
	}

	/** Swipes from the page's right border strip to the left, n times. */
	void nextPage(int n) {
		for (int i = 0; i < n; i++) {
			assertTrue(Device.idleUntil(10000, () -> !flipper().isLocked()));
			Finger.swipe(reader.topView, reader.topView.getWidth() - 5, reader.topView.getHeight() / 3f, -200, 0);
		}
	}

	/** Swipes from the page's left border strip to the right, n times. */
	void previousPage(int n) {
		for (int i = 0; i < n; i++) {
			assertTrue(Device.idleUntil(10000, () -> !flipper().isLocked()));
			Finger.swipe(reader.topView, 5, reader.topView.getHeight() / 3f, 200, 0);
		}
	}

	/** Opens the bookmark panel, taps Add and saves the page as uncategorised. */
	void addBookmark() {
		tapPage();
		Finger.tap(button(1, 1));
		assertTrue(Device.idleUntil(10000, () -> panel().isShown()));
		assertEquals(View.VISIBLE, panel().getHeadComp().getAddBut().getVisibility());
		Finger.tap(panel().getHeadComp().getAddBut());
		Finger.tap(reader.topView.findViewById(R.id.bookmark_save));
		int count = bookmarks().size();
		ListView list = panel().getListView();
		assertTrue(Device.idleUntil(10000, () -> panel().isShown() && list.getAdapter() != null
				&& list.getAdapter().getCount() == count && list.getChildCount() > 0));
	}

	static List<JSONObject> bookmarks() {
		return DBOpenHelper.getInstance(RuntimeEnvironment.getApplication()).selectBookMark(null, null);
	}

	/** The row of a list at an adapter position, which must be on screen. */
	static View row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Whether a thumbnail of the strip is drawn with the frame of the current page. */
	static boolean framed(View stripItem) {
		View frame = find(stripItem, BorderLayout.class);
		Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
		frame.draw(new Canvas(bitmap));
		return bitmap.getPixel(1, frame.getHeight() / 2) == ReaderConfig.getInstance().EffectMenuBorderColor;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static int background(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	static View find(View view, Class<?> type) {
		return Device.find(view, type::isInstance);
	}
}
