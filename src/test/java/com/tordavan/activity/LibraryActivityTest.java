/*
 * Runs one library scenario from start to end. A shelf is started, T100-1 is downloaded and
 * bookmarked, and the library is built from the intent the third footer tab starts. A download
 * started from E199's shelf popup then finishes while the library is in front. The test goes
 * through remove issues, the select-all toggle, a single pick and the confirm dialog. It ends by
 * checking that T100's record, folder, issue entry and bookmark are gone while E199's record and
 * bookmark stay.
 */
package com.tordavan.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tordavan.download.DownloadTaskManager;
import com.tordavan.handle.IssueDownloadDBOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import hk.com.edigest.Device;
import hk.com.edigest.R;
import hk.com.edigest.Shelf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryActivityTest {

	@Test
	public void libraryShowsTheDownloadedIssuesAndRemovesTheChosenOne() {
		MainActivity shelf = Shelf.start();
		Shelf.download(shelf, "T100", "T100-1");
		Bookmarks.add(shelf, "T100-1", 0, null);
		DownloadTaskManager downloads = DownloadTaskManager.getInstance(shelf);
		// The path is read now because the record is gone after the delete (asserted null below),
		// yet the folder must still be checked.
		File t100 = new File(downloads.getRecord("T100-1").optString("filepath"));

		// The user opens E199's popup on the shelf, then goes to the library.
		View download = Shelf.openPopup(shelf, "E199").findViewById(R.id.imgIssueDownload);
		shelf.findViewById(R.id.imgBtnMenu3).performClick();
		// Built from the intent the tab started, so the library gets whatever extras the shelf put
		// in it.
		LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class,
				shadowOf(shelf).getNextStartedActivity()).setup().get();
		View screen = library.getWindow().getDecorView();
		GridView grid = library.findViewById(R.id.gvBook);
		// Only T100 is downloaded at this point, so the grid holds exactly one cover.
		assertTrue(Device.idleUntil(5000, () -> grid.getChildCount() == 1));
		assertNotNull(Shelf.find(screen, "T100"));
		// E199's download (started from that popup) finishes while the library is shown.
		download.performClick();
		// The wait of up to 30 seconds covers the whole E199 download; the cover is found by its
		// issueID.
		assertTrue(Device.idleUntil(30000, () -> Shelf.find(screen, "E199") != null));
		assertEquals(2, grid.getChildCount());
		// A bookmark on E199 too, so the last assertion can tell which of the two bookmarks the
		// delete removed.
		Bookmarks.add(library, "E199-1", 0, null);

		// A tap opens the issue's popup.
		View popup = Shelf.openPopup(library, "E199");
		assertEquals("199", ((TextView) popup.findViewById(R.id.issueNo)).getText().toString());
		popup.performClick();

		// Options, remove issues: the delete bar replaces the top bar.
		library.findViewById(R.id.imgBtnOption).performClick();
		Device.idle(100);
		// The options popup's remove_issues item turns the screen into delete mode.
		Shelf.popup().findViewById(R.id.remove_issues).performClick();
		Device.idle(100);
		assertEquals(View.VISIBLE, library.findViewById(R.id.layout_delete_bar).getVisibility());
		assertEquals(View.GONE, library.findViewById(R.id.layout_top_banner).getVisibility());

		// The button is a toggle: the first click marks every cover with its remove icon, and the
		// second unmarks them all.
		View selectAll = library.findViewById(R.id.imgBtnDeselect_All);
		selectAll.performClick();
		Device.idle(100);
		assertEquals(View.VISIBLE, Shelf.find(screen, "T100").findViewById(R.id.remove_icon).getVisibility());
		assertEquals(View.VISIBLE, Shelf.find(screen, "E199").findViewById(R.id.remove_icon).getVisibility());
		selectAll.performClick();
		Device.idle(100);
		assertEquals(View.GONE, Shelf.find(screen, "T100").findViewById(R.id.remove_icon).getVisibility());
		assertEquals(View.GONE, Shelf.find(screen, "E199").findViewById(R.id.remove_icon).getVisibility());
		// In delete mode a tap on one cover marks just that cover, so only T100 is chosen for
		// removal.
		Shelf.find(screen, "T100").performClick();
		Device.idle(100);
		assertEquals(View.VISIBLE, Shelf.find(screen, "T100").findViewById(R.id.remove_icon).getVisibility());

		library.findViewById(R.id.imgBtnDelete).performClick();
		Device.idle(100);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(library.getString(R.string.del_confirm), shadowOf(question).getMessage().toString());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete runs after the positive button, so the test waits for both conditions instead
		// of checking at once.
		assertTrue(Device.idleUntil(5000, () -> grid.getChildCount() == 1 && Shelf.find(screen, "T100") == null));
		assertNotNull(Shelf.find(screen, "E199"));
		// The confirm dialog has closed, and the top banner coming back shows delete mode has
		// ended.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, library.findViewById(R.id.layout_top_banner).getVisibility());

		assertNull(downloads.getRecord("T100-1"));
		assertFalse(t100.exists());
		assertNull(new IssueDownloadDBOpenHelper(library).find("T100"));
		assertNotNull(downloads.getRecord("E199-1"));
		// Only the E199 bookmark added in the library is left, and its articleID is h001.
		assertEquals(Arrays.asList("h001"), Bookmarks.stored(library));
	}
}
