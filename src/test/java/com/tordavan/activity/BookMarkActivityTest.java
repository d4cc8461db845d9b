/*
 * Adds three bookmarks across two downloaded books, opens the bookmark screen from the shelf and
 * drives it as a user would. It filters by category through the drop-down list, swipes a cell to
 * show Edit and Delete, deletes one bookmark and moves another to a different category. It then
 * taps a cell to start the reader. Cells and titles are read from the grid's current child views,
 * so the checks see only rows that are laid out.
 */
package com.tordavan.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hk.com.edigest.Device;
import hk.com.edigest.R;
import hk.com.edigest.Shelf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookMarkActivityTest {

	/**
	 * Set once the screen is built; the helpers cell and titles read the grid from it.
	 */
	private BookMarkActivity screen;

	@Test
	public void bookmarksAreListedFilteredEditedDeletedAndOpened() {
		MainActivity shelf = Shelf.start();
		Shelf.download(shelf, "T100", "T100-1");
		Shelf.download(shelf, "E199", "E199-1");
		Bookmarks.add(shelf, "T100-1", 0, null);
		Bookmarks.add(shelf, "T100-1", 2, "Media");
		Bookmarks.add(shelf, "E199-1", 0, null);

		shelf.findViewById(R.id.imgBtnMenu4).performClick();
		screen = Robolectric.buildActivity(BookMarkActivity.class, shadowOf(shelf).getNextStartedActivity())
				.setup().get();
		assertTrue(Device.idleUntil(5000, () -> titles().size() == 3));

		// The category filter: All, Uncategorized, then the stored categories.
		TextView category = screen.findViewById(R.id.bookmark_category);
		category.performClick();
		Device.idle(100);
		ListView categories = screen.findViewById(R.id.bookmark_category_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < categories.getChildCount(); i++)
			names.add(((TextView) categories.getChildAt(i)).getText().toString());
		assertEquals(Arrays.asList("All", "Uncategorized", "Media"), names);
		// Position 2 is the first stored category after All and Uncategorized, here Media, which
		// leaves one bookmark listed.
		categories.performItemClick(categories.getChildAt(2), 2, 0);
		Device.idle(100);
		assertEquals("Media", category.getText().toString());
		assertEquals(Arrays.asList("Sound and Video"), titles());
		category.performClick();
		Device.idle(100);
		// Position 0 is All, which lists all three bookmarks again.
		categories.performItemClick(categories.getChildAt(0), 0, 0);
		Device.idle(100);
		assertEquals(3, titles().size());

		// Swiping a cell left shows its Edit and Delete; Delete removes the bookmark.
		View cover = cell("Cover");
		swipeLeft(cover);
		View layer = cover.findViewById(R.id.bookmarkLayout);
		View operations = cover.findViewById(R.id.bookmarkOperation);
		// After the swipe the content layer has moved left by exactly the operations panel's
		// width, and the panel sits flush with the cell's right edge, both within half a pixel.
		assertEquals(-operations.getWidth(), layer.getX(), 0.5);
		assertEquals(cover.getWidth() - operations.getWidth(), operations.getX(), 0.5);
		cover.findViewById(R.id.bookmarkDelete).performClick();
		Device.idle(100);
		assertEquals(Arrays.asList("Markets Supplement", "Sound and Video"), titles());
		// Deleting also removes the stored record, leaving the bookmarks of articles h001 and
		// v003.
		assertEquals(Arrays.asList("h001", "v003"), Bookmarks.stored(screen));

		// Edit moves a bookmark to another category.
		View markets = cell("Markets Supplement");
		swipeLeft(markets);
		markets.findViewById(R.id.bookmarkEdit).performClick();
		Device.idle(100);
		ViewGroup editor = screen.findViewById(R.id.activityLayout);
		// The category picker is taken from the last child of the activity's layout, the editor
		// just added; picking item 1 is expected to give Media.
		ListView picker = (ListView) editor.getChildAt(editor.getChildCount() - 1)
				.findViewById(com.activity.R.id.bookmark_category_list);
		picker.performItemClick(picker.getChildAt(1), 1, 0);
		editor.findViewById(com.activity.R.id.bookmark_save).performClick();
		Device.idle(100);
		assertEquals("Media", ((TextView) cell("Markets Supplement").findViewById(R.id.categoryName)).getText().toString());
		// After saving, the cell's layer is back at x 0, so the cell closes the state the swipe
		// opened.
		assertEquals(0f, cell("Markets Supplement").findViewById(R.id.bookmarkLayout).getX(), 0.5);

		// A tap opens the reader at the bookmarked article and cell.
		while (shadowOf(screen).getNextStartedActivityForResult() != null)
			;
		cell("Sound and Video").performClick();
		assertTrue(Device.idleUntil(10000, () -> shadowOf(screen).peekNextStartedActivityForResult() != null));
		Intent reader = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(com.activity.EpsActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("v003", reader.getStringExtra("articleID"));
		assertEquals(0, reader.getIntExtra("cellIndex", -1));
	}

	private View cell(String title) {
		GridView grid = screen.findViewById(R.id.bookGridView);
		for (int i = 0; i < grid.getChildCount(); i++)
			if (((TextView) grid.getChildAt(i).findViewById(R.id.articleTitle)).getText().toString().equals(title))
				return grid.getChildAt(i);
		return null;
	}

	/** A finger drags across the cell from right to left. */
	private static void swipeLeft(View cell) {
		long t = SystemClock.uptimeMillis();
		// The finger starts 10 px in from the right edge, at mid-height.
		float y = cell.getHeight() / 2f, x = cell.getWidth() - 10;
		cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five moves of 80 px, 20 ms apart, carry the finger 400 px left in 100 ms, and the up
		// comes 20 ms later at x - 400; on a 500 px cell that runs from 490 to 90.
		for (int i = 1; i <= 5; i++)
			cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - 80 * i, y, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
		Device.idle(100);
	}

	private List<String> titles() {
		GridView grid = screen.findViewById(R.id.bookGridView);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++)
			titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.articleTitle)).getText().toString());
		return titles;
	}
}
