package com.tordavan.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tordavan.download.classinterface.CallbackListener;
import com.tordavan.download.util.ToolUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import hk.com.edigest.Device;

@RunWith(RobolectricTestRunner.class)
public class DownloadDemoTest {

	/**
	 * The demo screen from its start: rows 2 and 3 reach the replacement server through the
	 * download.host setting (here a slow line on this machine), row 1 through its host name.
	 */
	@Test
	public void theDemoDownloadsStopsResumesAndDeletesItsThreeFiles() throws Exception {
		Device.prepare();
		SlowLine line = new SlowLine(System.getProperty("download.host"));
		System.setProperty("download.host", line.address);
		line.pace = 4 * 1024;
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		DownloadTaskManager manager = DownloadTaskManager.getInstance(RuntimeEnvironment.getApplication());

		// Three quick taps: with the limit at 2, the third download is refused.
		List<String> status1 = watch(row(first.get(), "1"), 0);
		find(first.get().getWindow().getDecorView(), "下载1").performClick();
		find(first.get().getWindow().getDecorView(), "下载2").performClick();
		tap(first.get(), "下载3");
		assertEquals("出錯了：1005", text(first.get(), "3", 0));
		assertEquals("下載數量限制", text(first.get(), "3", 1));
		assertNull(manager.getRecord("3"));

		// Row 1 goes through percent to done; row 2, on the slow line, shows its speed.
		assertTrue(Device.idleUntil(30000, () -> "完成了".equals(text(first.get(), "1", 0))));
		assertTrue(status1.toString(), status1.get(0).matches("\\d+"));
		assertEquals("", text(first.get(), "1", 1));
		assertTrue(new File(manager.getRecord("1").getString("filepath"), "006/pano/panorama/builddata/build0/0.jpg").isFile());
		assertTrue(text(first.get(), "2", 1), Device.idleUntil(15000, () -> text(first.get(), "2", 1).matches("\\d+\\.\\d+")));
		assertTrue(text(first.get(), "2", 0).matches("\\d+"));

		// Stop cancels row 2 and keeps its partial file and record.
		tap(first.get(), "终止任务", "2");
		Device.idle(1000);
		JSONObject stopped = manager.getRecord("2");
		assertEquals(1, stopped.getInt("status"));
		File partial = new File(stopped.getString("filepath"));
		long kept = partial.length();
		Device.idle(1000);
		assertTrue(kept > 0);
		assertEquals(kept, partial.length());
		assertFalse(manager.getTaskFileId().contains("2"));

		// A new start resumes row 2 from where it stopped (a Range request), and it unpacks.
		line.pace = 0;
		first.pause().stop().destroy();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Device.idleUntil(30000, () -> status(manager, "2") == 2));
		assertTrue(line.ranges.toString(), line.ranges.get(0).contains(".zip bytes=" + kept + "-"));
		File book2 = new File(manager.getRecord("2").getString("filepath"));
		assertTrue(new File(book2, "001/h/data.js").isFile());

		// Row 3 (.xzip) is decoded, unzipped and done; its status text says each step.
		List<String> status3 = watch(row(again, "3"), 0);
		tap(again, "下载3");
		assertTrue(Device.idleUntil(30000, () -> "完成了".equals(text(again, "3", 0))));
		assertTrue(status3.toString(), status3.containsAll(List.of("解密中。。。", "解壓縮中。。。")));
		File book3 = new File(manager.getRecord("3").getString("filepath"));
		assertTrue(new File(book3, "006/pano/panorama/builddata/build0/0.jpg").isFile());

		// Delete removes the file and its record.
		tap(again, "刪除下载2");
		Device.idle(200);
		assertNull(manager.getRecord("2"));
		assertFalse(book2.exists());
		assertEquals("", text(again, "2", 0));

		// With the storage full, a new download clears the finished records, but never the locked one.
		File book1 = new File(manager.getRecord("1").getString("filepath"));
		ShadowStatFs.registerStats("/", 100, 10, 10);
		tap(again, "下载2");
		assertTrue(Device.idleUntil(30000, () -> "存儲空間 不足".equals(text(again, "2", 1))));
		assertNull(manager.getRecord("1"));
		assertFalse(book1.exists());
		assertEquals(2, status(manager, "3"));
		assertTrue(book3.isDirectory());
	}

	/** A file the server doesn't have: ten retried errors (1006), then given up (1000) and forgotten. */
	@Test
	public void aMissingFileIsRetriedTenTimesThenGivenUp() {
		Device.prepare();
		DownloadTaskManager manager = DownloadTaskManager.getInstance(RuntimeEnvironment.getApplication());
		List<Integer> errors = new ArrayList<Integer>();
		manager.download("missing", "http://downloads.example/books/missing.zip", "{}", heard(errors));
		assertTrue(errors.toString(), Device.idleUntil(20000, () -> errors.contains(1000)));
		List<Integer> expected = new ArrayList<Integer>(Collections.nCopies(10, 1006));
		expected.add(1000);
		assertEquals(expected, errors);
		assertNull(manager.getRecord("missing"));
		assertTrue(manager.getTaskFileId().isEmpty());
		// The manager outlives this test (as in a process): let its clock see the empty table and stop.
		Device.idle(1500);
	}

	/** A file that needs no unpacking is done once fetched; a done book whose files are gone is fetched again. */
	@Test
	public void aPlainFileIsDoneOnceFetchedAndADoneBookWhoseFilesAreGoneIsFetchedAgain() throws Exception {
		Device.prepare();
		DownloadTaskManager manager = DownloadTaskManager.getInstance(RuntimeEnvironment.getApplication());
		List<Integer> cover = new ArrayList<Integer>();
		manager.download("cover", "http://downloads.example/upload/covers/E200.jpg", "{}", heard(cover));
		assertTrue(cover.toString(), Device.idleUntil(20000, () -> cover.contains(0)));
		assertEquals(2, status(manager, "cover"));
		assertTrue(new File(manager.getRecord("cover").getString("filepath")).isFile());

		String url = "http://downloads.example/Files/Vol1/52/478/2014053018222129921508987746.zip";
		List<Integer> book = new ArrayList<Integer>();
		manager.download("book", url, "{}", heard(book));
		assertTrue(book.toString(), Device.idleUntil(20000, () -> book.contains(0)));
		File unpacked = new File(manager.getRecord("book").getString("filepath"));
		ToolUtil.deleteFile(unpacked);
		book.clear();
		manager.download("book", url, "{}", heard(book));
		assertTrue(book.toString(), Device.idleUntil(20000, () -> book.contains(0)));
		assertEquals(unpacked, new File(manager.getRecord("book").getString("filepath")));
		assertTrue(new File(unpacked, "006/pano/panorama/builddata/build0/0.jpg").isFile());
		// The manager and its table outlive this test (as in a process): leave them as found.
		manager.delete("cover");
		manager.delete("book");
		Device.idle(1500);
	}

	/** A listener that notes each error code, and 0 when the download is done. */
	private static CallbackListener heard(List<Integer> events) {
		return new CallbackListener() {
			public void errorCallback(int code, Object result) {
				events.add(code);
			}

			public void velocityReply(float speed, float done, float total) {
			}

			public void callback(int percent) {
			}

			public void decodeCallback() {
			}

			public void unzipCallback() {
			}

			public void finish() {
				events.add(0);
			}
		};
	}

	private static int status(DownloadTaskManager manager, String fileid) {
		JSONObject record = manager.getRecord(fileid);
		return record == null ? -1 : record.optInt("status");
	}

	/** The row whose buttons carry this id. */
	private static ViewGroup row(MainActivity activity, String id) {
		return (ViewGroup) find(activity.getWindow().getDecorView(), "下载" + id).getParent();
	}

	private static String text(MainActivity activity, String id, int index) {
		return ((TextView) row(activity, id).getChildAt(index)).getText().toString();
	}

	private static void tap(MainActivity activity, String label) {
		find(activity.getWindow().getDecorView(), label).performClick();
		Device.idle(50);
	}

	private static void tap(MainActivity activity, String label, String id) {
		ViewGroup row = row(activity, id);
		find(row, label).performClick();
		Device.idle(50);
	}

	/** Every text the view shows from now on. */
	private static List<String> watch(ViewGroup row, int index) {
		List<String> shown = new ArrayList<String>();
		((TextView) row.getChildAt(index)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		return shown;
	}

	private static View find(View view, String text) {
		return Device.find(view, v -> v instanceof Button && text.equals(((Button) v).getText().toString()));
	}
}
