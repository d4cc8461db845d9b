/*
 * Runs the reader under Robolectric on the horizontal sample book, driving it through the
 * inherited ReaderScreen helpers and the Shelf, Finger and Device utilities. Each test starts a
 * shelf, downloads E199-1 and empties the bookmark database, then opens the book with Shelf.read
 * and checks what the screen and the adapter show. The tests cover the forced landscape
 * orientation, the pairing of standard pages into spreads (the five pages become three list
 * items), the launch strip's single and double thumbnails, and how bookmarks and the contents list
 * map to spreads.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import config.ReaderConfig;
import eps.action.tablibrary.framework.customview.HListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import modle.ArticlePageAdapter;
import modle.DBOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import hk.com.edigest.Device;
import hk.com.edigest.R;
import hk.com.edigest.Shelf;

/**
 * The reader on the horizontal sample book (E199-1: an interactive page, then the spreads 002+003
 * and 004+005), which it shows in landscape.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpsActivityLandscapeTest extends ReaderScreen {

	/**
	 * Deleting every row here lets the bookmark counts below start from zero, whichever test ran
	 * before.
	 */
	@Before
	public void setUp() {
		shelf = Shelf.start();
		download(shelf, "E199", "E199-1");
		DBOpenHelper.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
	}

	@Test
	public void aBookmarkedSpreadOpensInLandscapeFromAPortraitShelf() throws Exception {
		// A null article and cell 0 open the book from its start; page() counts list items, so 0
		// is the interactive page and 2 the spread 004+005.
		reader = Shelf.read(shelf, "E199-1", null, 0).get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, reader.getResources().getConfiguration().orientation);
		assertEquals(0, page());
		assertEquals("Markets Supplement", title());
		nextPage(2);
		assertEquals(2, page());
		// Add on a spread bookmarks both of its pages
		addBookmark();
		// One add on spread 2 gives two rows, one for h004 and one for h005.
		assertEquals(2, bookmarks().size());
		// The first navigation button finishes the reader, and close tears it down so the next
		// Shelf.read builds a fresh activity.
		Finger.tap(button(0, 0));
		close(reader);

		// back on the shelf in portrait, the back page's bookmark is opened as the Bookmarks
		// screen does; the reader turns the phone and still lands on the bookmarked spread
		RuntimeEnvironment.setQualifiers("port");
		// The rows are looked up by article ID, here the right page of spread 2.
		JSONObject back = bookmark("h005");
		// The stored fileID, article ID and cell index are passed back, so the reopened book must
		// map h005 to its spread, index 2.
		reader = Shelf.read(shelf, back.getJSONObject("articleData").getString("fileID"), "h005", back.getInt("cellIndex")).get();
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, reader.getResources().getConfiguration().orientation);
		assertEquals(2, page());
		assertEquals("Advertisement", title());
	}

	@Test
	public void theLaunchStripShowsOneThumbnailPerPageAndTwoPerSpread() {
		reader = Shelf.read(shelf, "E199-1", null, 0).get();
		tapPage();
		HListView list = strip().gethListView();
		// Three strip items for five pages: the interactive page alone, then one item for each
		// spread.
		assertTrue(Device.idleUntil(10000, () -> strip().isShown() && list.getChildCount() == 3));
		assertEquals(3, list.getAdapter().getCount());
		View single = list.getChildAt(0), spread = list.getChildAt(1);
		assertNotNull(single.findViewById(R.id.listitem_verticallaunch_img));
		ImageView left = spread.findViewById(R.id.listitem_verticallaunch_double_imgleft);
		ImageView right = spread.findViewById(R.id.listitem_verticallaunch_double_imgright);
		assertTrue(Device.idleUntil(10000, () -> left.getDrawable() != null && right.getDrawable() != null));
		// Only the current item is framed; at page 0 that is the single thumbnail, not the spread.
		assertTrue(framed(single));
		assertFalse(framed(spread));

		// Tapping the third item jumps to spread 2, and the reopened strip moves the frame from
		// item 0 to item 2.
		Finger.tap(list.getChildAt(2));
		assertTrue(Device.idleUntil(10000, () -> page() == 2));
		tapPage();
		assertTrue(Device.idleUntil(10000, () -> strip().isShown() && list.getChildCount() == 3));
		assertTrue(framed(list.getChildAt(2)));
		assertFalse(framed(list.getChildAt(0)));
	}

	@Test
	public void standardPagesPairIntoSpreads() throws Exception {
		reader = Shelf.read(shelf, "E199-1", null, 0).get();
		ArticlePageAdapter pages = ArticlePageAdapter.getInstance();
		// Five pages collapse to three horizontal items: one interactive page and two spreads of
		// two standard pages each.
		assertEquals(3, pages.getHListCount());
		assertEquals("interactive", pages.getHPageData(0).getPageType());
		// Each spread lists its left and right page IDs plus a trailing empty entry.
		assertEquals(Arrays.asList("h002", "h003", ""), pages.getHPageData(1).getArticleID_h_standard());
		assertEquals(Arrays.asList("h004", "h005", ""), pages.getHPageData(2).getArticleID_h_standard());
		// h003 is the right side of the first spread, so the lookup gives index 1.
		assertEquals(1, pages.getHPageIndexByArticleID("h003"));
		// each side of a spread has the notice of its own page's links (from the server: one for
		// 002, none for 003)
		assertTrue(Device.idleUntil(10000, () -> new File(folder("E199-1"), "weblink.json").exists()));
		Device.idle(500);
		nextPage(1);
		// notice(0) belongs to the left side (h002, one link) and notice(1) to the right side
		// (h003, none).
		assertEquals(View.VISIBLE, notice(0).getVisibility());
		assertEquals(View.GONE, notice(1).getVisibility());
		tapPage();
		Finger.tap(button(0, 0));
		close(reader);

		// a right page with no left page, then a left page with no right page (and a wide one)
		File articles = new File(folder("E199-1"), "articles.json");
		// The downloaded bytes are kept so the finally block can restore the file for later tests,
		// even if an assertion fails.
		byte[] original = Files.readAllBytes(articles.toPath());
		try {
			JSONArray book = new JSONArray(new String(original, StandardCharsets.UTF_8));
			JSONObject wide = book.getJSONObject(1).put("bg", "v/popup.jpg");
			// With book[1] (h002) made wide and moved last, the order becomes interactive, h003,
			// h002, so h003 has no left partner and h002 no right one.
			JSONArray variant = new JSONArray().put(book.get(0)).put(book.get(2)).put(wide);
			Files.write(articles.toPath(), variant.toString().getBytes(StandardCharsets.UTF_8));
			reader = Shelf.read(shelf, "E199-1", null, 0).get();
			pages = ArticlePageAdapter.getInstance();
			assertEquals(3, pages.getHListCount());
			// A half-empty spread holds just two entries, with an empty string on the missing
			// side.
			assertEquals(Arrays.asList("", "h003"), pages.getHPageData(1).getArticleID_h_standard());
			assertEquals(Arrays.asList("h002", ""), pages.getHPageData(2).getArticleID_h_standard());
			// the strip sizes a lone left page from that page (384x288), not from the first page
			tapPage();
			HListView list = strip().gethListView();
			assertTrue(Device.idleUntil(10000, () -> strip().isShown() && list.getChildCount() == 3));
			int height = (int) reader.getResources().getDimension(R.dimen.dim_verticallaunch_img_height_h);
			View lone = list.getChildAt(2).findViewById(R.id.listitem_verticallaunch_double_imgleft);
			// The width keeps the 384:288 ratio at the strip's height; a height of 150 px gives
			// 150 * 384 / 288 = 200 px.
			assertEquals(height * 384 / 288, lone.getLayoutParams().width);
		} finally {
			Files.write(articles.toPath(), original);
		}
	}

	@Test
	public void anUntitledPageIsBookmarkedWithTheTitleBeforeIt() throws Exception {
		reader = Shelf.read(shelf, "E199-1", null, 0).get();
		nextPage(1);
		assertEquals("Markets", title());
		addBookmark();
		// The bookmark for the untitled right page h003 is stored with "Markets", the title of
		// h002 before it.
		JSONObject untitled = bookmark("h003");
		assertEquals("Markets", untitled.getJSONObject("articleData").getString("articleTitle"));
		// The vertical page list holds the interactive page, h002 and h003 at indexes 0 to 2, so
		// the empty title here is h003's own.
		assertEquals("", ArticlePageAdapter.getInstance().getVPageData(2).getArticleTitle());
		ListView list = panel().getListView();
		// Both rows of the spread show the borrowed title.
		for (int i = 0; i < 2; i++)
			assertEquals("Markets", text(row(list, i), R.id.listitem_bookmark_tv_title));
	}

	@Test
	public void theContentsListFollowsTheSpreadTurnedTo() {
		// opened at the right page of the first spread, as that page's bookmark opens it
		reader = Shelf.read(shelf, "E199-1", "h003", 0).get();
		// Opening at h003 lands on the spread that holds it, index 1.
		assertEquals(1, page());
		nextPage(1);
		assertEquals(2, page());
		tapPage();
		Finger.tap(button(0, 1));
		ListView list = contents();
		assertTrue(Device.idleUntil(10000, list::isShown));
		// After the turn from spread 1 to spread 2 the highlight is on row 3 of the contents list.
		assertEquals(ReaderConfig.getInstance().EffectMenuItemSelectColor, background(row(list, 3)));
	}

	/**
	 * Scans every stored row for the matching article ID; the AssertionError makes a missing
	 * bookmark fail with the ID rather than a null pointer.
	 */
	private static JSONObject bookmark(String articleID) throws Exception {
		for (JSONObject bookmark : bookmarks())
			if (bookmark.getString("articleID").equals(articleID))
				return bookmark;
		throw new AssertionError("no bookmark for " + articleID);
	}
}
