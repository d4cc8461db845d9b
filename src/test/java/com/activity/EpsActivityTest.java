/*
 * Runs the reader under Robolectric on the vertical sample book, one page per list item. Each test
 * downloads T100-1 through the shelf, empties Reader.db, opens the book with Shelf.read (file ID,
 * article ID, cell index), then drives it with taps and swipes and reads its state through the
 * ReaderScreen helpers such as page, cell, title, button, panel and contents. The tests cover
 * opening, page and cell swipes, the menus, the contents list, the launch strip, the bookmark
 * panel and its category dialog, weblinks and the in-app browser, navto and jump links, and the
 * DBOpenHelper API called directly. The WindowFocus shadow is applied only to the category dialog
 * test.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import config.ReaderConfig;
import effect.EffectManager;
import eps.action.tablibrary.framework.WeblinkView;
import eps.action.tablibrary.framework.customview.HListView;
import eps.action.tablibrary.framework.customview.SysBookMarkListItem;
import eps.element.CoverElement;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import modle.DBOpenHelper;
import modle.ExplainArticleJson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import hk.com.edigest.Device;
import hk.com.edigest.R;
import hk.com.edigest.Shelf;

/** The reader's jobs on the vertical sample book (T100-1), downloaded from the shelf. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpsActivityTest extends ReaderScreen {

	@Before
	public void setUp() {
		// Every test starts from a freshly started shelf with the book downloaded, so page files
		// such as weblink.json are in their downloaded state unless a test changes them.
		shelf = Shelf.start();
		download(shelf, "T100", "T100-1");
		// Reader.db outlives a test in this JVM; a new user has no bookmarks.
		DBOpenHelper.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
	}

	@Test
	public void theBookOpensAtItsFirstPageInPortrait() {
		// Shelf.read with a null article and cell 0 opens the first page's first cell.
		reader = Shelf.read(shelf, "T100-1", null, 0).get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
		assertEquals(0, page());
		assertEquals(0, cell());
		assertEquals("Cover", title());
		// the centre page is built with its effects: one view for each of the 8 layers of cell 0
		assertTrue(Device.idleUntil(10000, () -> layers() == 8));
		assertTrue(flipper().getChildByPageType(202).getChildAt(0) instanceof CoverElement);
	}

	@Test
	public void aPhotoPageWithoutARowSizeIsSizedByItsThumbnail() throws Exception {
		File page = Files.createTempDirectory("photo").toFile();
		try (FileOutputStream thumb = new FileOutputStream(new File(page, "thumb.jpg"))) {
			Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, thumb);
		}
		// The cell has a thumb and one layer but no rowHeight or rowWidth, so the size must come
		// from the 300x400 thumbnail.
		Files.write(new File(page, "data.js").toPath(), ("{\"cells\": [{\"thumb\": \"thumb.jpg\", \"layers\": [{\"effectType\": "
				+ "\"StaticImage\", \"id\": 1, \"frame\": {\"left\": 0, \"top\": 0, \"width\": 300, \"height\": 400}, "
				+ "\"properties\": {\"image\": \"photo.jpg\"}}]}]}").getBytes(StandardCharsets.UTF_8));
		// With a 600 px width the thumbnail's 3:4 shape gives 600 * 400 / 300 = 800 px of height.
		JSONObject cell = new ExplainArticleJson(RuntimeEnvironment.getApplication(), 800, 600).explainEffectJsonFile(page.getPath())
				.getJSONArray("cells").getJSONObject(0);
		assertEquals(800, cell.getInt("rowHeight"));
		assertEquals(600, cell.getInt("rowWidth"));
		// The explained JSON is also written next to data.js as data_explain.js.
		assertTrue(new File(page, "data_explain.js").isFile());
	}

	@Test
	public void swipesTurnPagesAndCells() {
		reader = Shelf.read(shelf, "T100-1", null, 0).get();
		View root = reader.topView;
		// A 200 px swipe to the left from mid-screen turns to the next page.
		Finger.swipe(root, 250, 300, -200, 0);
		assertEquals(1, page());
		assertEquals("Editor's Note", title());
		assertTrue(Device.idleUntil(10000, () -> !(centre().getChildAt(0) instanceof CoverElement)));
		// the side pages get thumbnails: the cover to the left, page 3 to the right
		assertTrue(flipper().getChildByPageType(201).getChildAt(0) instanceof CoverElement);
		assertTrue(flipper().getChildByPageType(202).getChildAt(0) instanceof CoverElement);
		// back, from the left border strip
		Finger.swipe(root, 5, root.getHeight() / 3f, 200, 0);
		assertEquals(0, page());
		// the cover has two cells: a swipe up shows the second, a swipe down the first again
		Finger.swipe(root, 160, 300, 0, -200);
		assertEquals(0, page());
		assertEquals(1, cell());
		assertTrue(Device.idleUntil(10000, () -> layers() == 1));
		assertTrue(flipper().getChildByPageType(203).getChildAt(0) instanceof CoverElement);
		// Swiping down from y = 150 returns to cell 0 and its 8 layers.
		Finger.swipe(root, 160, 150, 0, 200);
		assertEquals(0, cell());
		assertTrue(Device.idleUntil(10000, () -> layers() == 8));
	}

	@Test
	public void aTapShowsTheMenusAndASecondTapHidesThem() {
		reader = Shelf.read(shelf, "T100-1", null, 0).get();
		View root = reader.topView;
		// A tap at the centre shows the navigation bar and the launch strip but neither the
		// contents list nor the bookmark panel.
		Finger.tap(root, root.getWidth() / 2f, root.getHeight() / 2f);
		assertEquals(View.VISIBLE, nav().getVisibility());
		assertEquals(View.VISIBLE, strip().getVisibility());
		assertEquals(View.GONE, contents().getVisibility());
		assertEquals(View.GONE, panel().getVisibility());
		// The same tap hides both again.
		Finger.tap(root, root.getWidth() / 2f, root.getHeight() / 2f);
		assertEquals(View.GONE, nav().getVisibility());
		assertEquals(View.GONE, strip().getVisibility());
	}

	@Test
	public void theNavigationBarOpensContentsShareAndBookmarksAndGoesHome() {
		reader = Shelf.read(shelf, "T100-1", null, 0).get();
		nextPage(1);
		tapPage();
		Finger.tap(button(0, 1));
		assertTrue(Device.idleUntil(10000, () -> contents().isShown()));
		// Opening the contents list hides the launch strip.
		assertEquals(View.GONE, strip().getVisibility());

		Finger.tap(button(1, 0));
		// The share button starts a chooser, and the actual ACTION_SEND intent rides inside it as
		// EXTRA_INTENT.
		Intent chooser = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		// The text names the book and quotes the current page's title, here page 1.
		assertTrue(text, text.contains("Trial 100期試閱版的「Editor's Note」"));

		Finger.tap(button(1, 1));
		assertTrue(Device.idleUntil(10000, () -> panel().isShown()));
		// Opening the bookmark panel hides the contents list, so only one of the two is shown at a
		// time.
		assertEquals(View.GONE, contents().getVisibility());

		Finger.tap(button(0, 0));
		// The home button finishes the reader, and close completes the teardown.
		assertTrue(reader.isFinishing());
		close(reader);
		// the shelf is free to open the next book
		assertTrue(EpsActivity.isOnDestroy());
	}

	@Test
	public void theContentsListJumpsToAnArticle() {
		reader = Shelf.read(shelf, "T100-1", null, 0).get();
		tapPage();
		Finger.tap(button(0, 1));
		ListView list = contents();
		assertTrue(Device.idleUntil(10000, list::isShown));
		// One contents row for each of the 8 pages.
		assertEquals(8, list.getAdapter().getCount());
		View first = list.getChildAt(0);
		assertEquals("Links", text(first, R.id.listitem_verticalmenu_tv_kicker));
		assertEquals("Cover", text(first, R.id.listitem_verticalmenu_tv_title));
		ImageView thumb = first.findViewById(R.id.listitem_verticalmenu_img);
		assertTrue(Device.idleUntil(10000, () -> thumb.getDrawable() != null));
		// The row of the current page carries the select colour and the others the unselect
		// colour.
		assertEquals(ReaderConfig.getInstance().EffectMenuItemSelectColor, background(first));
		assertEquals(ReaderConfig.getInstance().EffectMenuItemUnSelectColor, background(list.getChildAt(1)));
		assertEquals("Sound and Video", text(list.getChildAt(2), R.id.listitem_verticalmenu_tv_title));

		// Tapping row 3 jumps to page 3 and hides the list and the navigation bar.
		Finger.tap(list.getChildAt(3));
		assertTrue(Device.idleUntil(10000, () -> page() == 3));
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.GONE, nav().getVisibility());
		assertEquals("Slideshows", title());

		// the untitled last page has a blank row; the row of the titled page before it is
		// highlighted
		nextPage(4);
		assertEquals(7, page());
		tapPage();
		Finger.tap(button(0, 1));
		assertTrue(Device.idleUntil(10000, list::isShown));
		View web = row(list, 6);
		assertEquals("Web", text(web, R.id.listitem_verticalmenu_tv_title));
		assertEquals(ReaderConfig.getInstance().EffectMenuItemSelectColor, background(web));
		// Row 7 is built straight from the adapter because it may be off screen; it has no title
		// view and measures 0 px high.
		View blank = list.getAdapter().getView(7, null, list);
		assertNull(blank.findViewById(R.id.listitem_verticalmenu_tv_title));
		blank.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertEquals(0, blank.getMeasuredHeight());
	}

	@Test
	public void theLaunchStripJumpsToAPageAndCentresIt() {
		reader = Shelf.read(shelf, "T100-1", null, 0).get();
		tapPage();
		HListView list = strip().gethListView();
		// The strip is polled until it is shown with children laid out, since its items are reused
		// views.
		assertTrue(Device.idleUntil(10000, () -> strip().isShown() && list.getChildCount() > 0));
		assertEquals(8, list.getAdapter().getCount());
		View first = list.getChildAt(0);
		assertTrue(framed(first));
		assertFalse(framed(list.getChildAt(1)));
		ImageView thumb = first.findViewById(R.id.listitem_verticallaunch_img);
		assertTrue(Device.idleUntil(10000, () -> thumb.getDrawable() != null));

		Finger.tap(list.getChildAt(2));
		assertTrue(Device.idleUntil(10000, () -> page() == 2));
		assertEquals(View.GONE, strip().getVisibility());

		tapPage();
		assertTrue(Device.idleUntil(10000, () -> strip().isShown() && list.getChildCount() > 0));
		// Children are indexed from the first visible position, so item 2 is child 2 -
		// getFirstVisiblePosition().
		View current = list.getChildAt(2 - list.getFirstVisiblePosition());
		assertTrue(framed(current));
		// After the jump, the current item's midpoint must sit within 1 px of the strip's
		// horizontal centre.
		assertEquals(list.getWidth() / 2f, (current.getLeft() + current.getRight()) / 2f, 1f);
	}

	@Test
	public void theBookmarkPanelAddsListsDeletesAndJumps() {
		reader = Shelf.read(shelf, "T100-1", null, 0).get();
		// bookmark the second cell of the cover, then pages 2 to 5
		Finger.swipe(reader.topView, 160, 300, 0, -200);
		addBookmark();
		ListView list = panel().getListView();
		// After the add, the head's add button is INVISIBLE, so it keeps its place in the layout.
		assertEquals(View.INVISIBLE, panel().getHeadComp().getAddBut().getVisibility());
		// Each pass reopens the menus, turns one page and bookmarks it, adding pages 1 to 4 for
		// five rows in all.
		for (int i = 1; i <= 4; i++) {
			tapPage();
			nextPage(1);
			addBookmark();
		}
		assertEquals(5, list.getAdapter().getCount());
		// newest first, the current page's bookmark highlighted
		String[] titles = { "Motion", "Slideshows", "Sound and Video", "Editor's Note" };
		for (int i = 0; i < 3; i++)
			assertEquals(titles[i], text(row(list, i), R.id.listitem_bookmark_tv_title));
		// A bookmark added without a category shows "Uncategorized".
		assertEquals("Uncategorized", text(row(list, 1), R.id.listitem_bookmark_tv_edit));
		assertEquals(ReaderConfig.getInstance().EffectMenuItemSelectColor, background(row(list, 0)));
		assertEquals(ReaderConfig.getInstance().EffectMenuItemUnSelectColor, background(row(list, 1)));

		// back on the cover's first cell, the panel scrolls to the cover's bookmark, highlighted
		tapPage();
		// Four pages back returns to the cover, and the downward swipe makes sure of cell 0 before
		// the panel opens.
		previousPage(4);
		Finger.swipe(reader.topView, 160, 150, 0, 200);
		assertEquals(0, cell());
		tapPage();
		Finger.tap(button(1, 1));
		// The oldest row, the cover's bookmark at position 4, must scroll into view.
		assertTrue(Device.idleUntil(10000, () -> panel().isShown() && list.getLastVisiblePosition() == 4));
		View cover = row(list, 4);
		assertEquals("Cover", text(cover, R.id.listitem_bookmark_tv_title));
		assertEquals(ReaderConfig.getInstance().EffectMenuItemSelectColor, background(cover));
		assertEquals(ReaderConfig.getInstance().EffectMenuItemUnSelectColor, background(row(list, 3)));

		// a tap on it opens the bookmarked cell
		Finger.tap(cover);
		// The bookmark opens its stored cell 1, not the cell 0 shown before.
		assertTrue(Device.idleUntil(10000, () -> cell() == 1));
		assertEquals(0, page());
		assertEquals(View.GONE, panel().getVisibility());

		// a row swiped left shows its delete button
		tapPage();
		Finger.tap(button(1, 1));
		assertTrue(Device.idleUntil(10000, () -> panel().isShown()));
		// The last visible row is the cover's bookmark, whose article ID is v001.
		SysBookMarkListItem row = (SysBookMarkListItem) row(list, list.getLastVisiblePosition());
		int[] at = new int[2];
		row.getLocationInWindow(at);
		// The swipe starts 10 px inside the row's right edge and moves 180 px left to uncover the
		// delete button.
		Finger.swipe(row, at[0] + row.getWidth() - 10, at[1] + row.getHeight() / 2f, -180, 0);
		View delete = row.findViewById(R.id.layout_boomkark_megre_delete);
		assertTrue(delete.getGlobalVisibleRect(new android.graphics.Rect()));
		Finger.tap(delete);
		// The adapter is polled until it exists and holds one row fewer.
		assertTrue(Device.idleUntil(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
		for (JSONObject bookmark : bookmarks())
			assertFalse(bookmark.optString("articleID").equals("v001"));
	}

	@Test
	@Config(shadows = WindowFocus.class)
	public void theCategoryDialogCreatesPicksRenamesAndDeletesCategories() throws Exception {
		reader = Shelf.read(shelf, "T100-1", null, 0).get();
		tapPage();
		Finger.tap(button(1, 1));
		assertTrue(Device.idleUntil(10000, () -> panel().isShown()));
		Finger.tap(panel().getHeadComp().getAddBut());
		View dialog = reader.topView.findViewById(R.id.bookmark_body);
		assertNotNull(dialog);
		ListView categories = dialog.findViewById(R.id.bookmark_category_list);
		// The dialog lists Uncategorized first before any category exists.
		assertEquals("Uncategorized", text(categories.getChildAt(0), R.id.bookmark_category_textview));

		// a name is at most 13 units, a wide character counting 2
		EditText name = dialog.findViewById(R.id.bookmark_add_edittext);
		Finger.tap(name);
		name.setText("Weekend reading list");
		// Latin letters count 1 each, so 13 of them fit: "Weekend readi".
		assertEquals("Weekend readi", name.getText().toString());
		name.setText("財經新聞財經新聞");
		// Six wide characters make 12 units, and a seventh would make 14, so the eighth and later
		// are dropped.
		assertEquals("財經新聞財經", name.getText().toString());
		name.setText("Markets");
		// Saving with a new name creates the category and adds the current page's bookmark under
		// it, which is why one row exists afterwards.
		Finger.tap(dialog.findViewById(R.id.bookmark_save));
		assertNull(reader.topView.findViewById(R.id.bookmark_body));
		List<JSONObject> saved = bookmarks();
		assertEquals(1, saved.size());
		assertEquals("Markets", saved.get(0).getString("categoryName"));
		assertTrue(Device.idleUntil(10000, () -> panel().getListView().getChildCount() == 1));
		TextView label = row(panel().getListView(), 0).findViewById(R.id.listitem_bookmark_tv_edit);
		assertEquals("Markets", label.getText().toString());

		// the label reopens the dialog on the bookmark's category; Edit renames it
		Finger.tap(label);
		dialog = reader.topView.findViewById(R.id.bookmark_body);
		categories = dialog.findViewById(R.id.bookmark_category_list);
		ListView shown = categories;
		// The list is polled until both categories are laid out.
		assertTrue(Device.idleUntil(10000, () -> shown.getChildCount() == 2));
		assertEquals("Markets", text(categories.getChildAt(1), R.id.bookmark_category_textview));
		// The bookmark's own category row has the 0x1E000000 background that marks the selected
		// row.
		assertEquals(0x1E000000, background(categories.getChildAt(1)));
		// Edit switches the button to "Save", hides the name field and leaves one row, the only
		// category that can be renamed.
		Finger.tap(dialog.findViewById(R.id.bookmark_edit));
		TextView save = dialog.findViewById(R.id.bookmark_save);
		assertEquals("Save", save.getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.bookmark_add_edittext).getVisibility());
		assertTrue(Device.idleUntil(10000, () -> shown.getChildCount() == 1));
		Finger.tap(categories.getChildAt(0).findViewById(R.id.bookmark_category_textview));
		// The short idle gives the tapped row time to swap its label for the focused edit field.
		Device.idle(300);
		EditText rename = categories.getChildAt(0).findViewById(R.id.bookmark_category_edittext);
		assertEquals(View.VISIBLE, rename.getVisibility());
		assertTrue(rename.hasFocus());
		rename.setText("Stocks");
		// Save commits the rename, turns the button back to "Done", and the bookmark's category
		// name follows.
		Finger.tap(save);
		assertEquals("Done", save.getText().toString());
		assertEquals("Stocks", bookmarks().get(0).getString("categoryName"));

		// a tap picks Uncategorized, Done saves it
		assertTrue(Device.idleUntil(10000, () -> shown.getChildCount() == 2));
		// Tapping Uncategorized moves the selection background to it, and Done stores categoryID 0
		// for the bookmark.
		Finger.tap(categories.getChildAt(0));
		assertEquals(0x1E000000, background(categories.getChildAt(0)));
		Finger.tap(save);
		assertNull(reader.topView.findViewById(R.id.bookmark_body));
		assertEquals(0, bookmarks().get(0).getInt("categoryID"));
		assertTrue(Device.idleUntil(10000, () -> panel().getListView().getChildCount() == 1));
		label = row(panel().getListView(), 0).findViewById(R.id.listitem_bookmark_tv_edit);
		assertEquals("Uncategorized", label.getText().toString());

		// swiped left in edit mode, a category shows its delete button
		Finger.tap(label);
		dialog = reader.topView.findViewById(R.id.bookmark_body);
		ListView list = dialog.findViewById(R.id.bookmark_category_list);
		save = dialog.findViewById(R.id.bookmark_save);
		Finger.tap(dialog.findViewById(R.id.bookmark_edit));
		assertTrue(Device.idleUntil(10000, () -> list.getChildCount() == 1));
		View stocks = list.getChildAt(0).findViewById(R.id.bookmark_category_textview);
		int[] at = new int[2];
		stocks.getLocationInWindow(at);
		// The swipe starts 10 px inside the label's right edge and moves 120 px left to uncover
		// the delete button.
		Finger.swipe(stocks, at[0] + stocks.getWidth() - 10, at[1] + stocks.getHeight() / 2f, -120, 0);
		View delete = list.getChildAt(0).findViewById(R.id.bookmark_category_button);
		assertEquals(View.VISIBLE, delete.getVisibility());
		Finger.tap(delete);
		assertEquals(0, list.getAdapter().getCount());
		// Deleting removes the category from both the dialog's adapter and Reader.db.
		assertEquals(0, DBOpenHelper.getInstance(reader).selectBookMarkCategory().size());

		// Save leaves edit mode; a tap on the dim background closes the dialog
		Finger.tap(save);
		// The tap lands at (5, 5) on the dim background, outside the dialog body.
		Finger.tap(reader.topView.findViewById(R.id.bookmark_bg), 5, 5);
		assertNull(reader.topView.findViewById(R.id.bookmark_body));

		// the keyboard's Done on a new name saves the bookmark under it, and the reader stays open
		Finger.tap(row(panel().getListView(), 0).findViewById(R.id.listitem_bookmark_tv_edit));
		name = reader.topView.findViewById(R.id.bookmark_add_edittext);
		Finger.tap(name);
		assertTrue(name.isInTouchMode() && name.hasFocus());
		name.setText("Tides");
		// The editor action is sent directly to simulate the keyboard's Done key.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Device.idle(300);
		assertNull(reader.topView.findViewById(R.id.bookmark_body));
		assertEquals("Tides", bookmarks().get(0).getString("categoryName"));
		// The Done key closes only the dialog, not the reader.
		assertFalse(reader.isFinishing());
	}

	/** The phone's Activity.getCurrentFocus, what the window has focused now: Robolectric's gives what a test set. */
	@Implements(Activity.class)
	public static class WindowFocus extends ShadowActivity {
		/**
		 * Robolectric injects the activity being shadowed, whose window supplies the decor view.
		 */
		@RealObject
		private Activity activity;

		@Implementation
		protected View getCurrentFocus() {
			// findFocus searches the decor view's hierarchy for the focused view and returns null
			// when none has focus.
			return activity.getWindow().getDecorView().findFocus();
		}
	}

	@Test
	public void weblinksShowOnPagesWithLinksAndOpenInTheBrowser() throws Exception {
		// a book as downloaded has no weblink.json; the reader fetches the book's links into it
		File saved = new File(folder("T100-1"), "weblink.json");
		// Removing the file forces the reader to fetch the links again when it opens.
		saved.delete();
		reader = Shelf.read(shelf, "T100-1", null, 0).get();
		assertTrue(Device.idleUntil(10000, saved::exists));
		Device.idle(500);
		JSONObject links = new JSONObject(new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));
		assertTrue(links.getBoolean("status"));
		// The saved response has a true status and three link entries.
		assertEquals(3, links.getJSONArray("data").length());

		// they replace the articles' own links: page 2 has none left, page 3 has one
		nextPage(1);
		// Page 1 shows no link notice once the fetched links replace the articles' own.
		assertEquals(View.GONE, notice(1).getVisibility());
		nextPage(1);
		assertEquals(2, page());
		assertEquals(View.VISIBLE, notice(1).getVisibility());
		assertEquals(View.GONE, notice(0).getVisibility());

		// Tapping the notice opens a WeblinkView popup listing that page's single link.
		Finger.tap(notice(1));
		WeblinkView popup = (WeblinkView) find(reader.topView, WeblinkView.class);
		assertNotNull(popup);
		ListView list = popup.findViewById(R.id.layout_weblink_lv_content);
		assertTrue(Device.idleUntil(10000, () -> list.getChildCount() == 1));
		assertEquals("About the video", text(list.getChildAt(0), R.id.listitem_weblink_tv_title));
		Finger.tap(list.getChildAt(0));
		// The link starts WebViewActivity with the page's address in the "url" extra.
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://www.publisher.example/magazine/about.html", browser.getStringExtra("url"));
	}

	@Test
	public void theBrowserOpensItsUrlAndItsButtonsWork() {
		reader = Shelf.read(shelf, "T100-1", null, 0).get();
		// the cover's "Web" link
		assertTrue(Device.idleUntil(10000, () -> layers() == 8));
		// Layer 4 of the cover's cell 0 is its "Web" link.
		Finger.tap(((ViewGroup) centre().getChildAt(0)).getChildAt(4));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		Activity browser = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		android.webkit.WebView web = (android.webkit.WebView) find(browser.getWindow().getDecorView(),
				android.webkit.WebView.class);
		ShadowWebView shadow = shadowOf(web);
		assertTrue(shadow.getLastLoadedUrl(),
				shadow.getLastLoadedUrl().matches("http://www\\.publisher\\.example/magazine/about\\.html\\?systemT=\\d+"));
		// the user follows a link of the page, then goes back and forward
		String first = shadow.getLastLoadedUrl();
		// Two history entries stand for the first page and a page the user followed.
		shadow.pushEntryToHistory(first);
		shadow.pushEntryToHistory("http://www.publisher.example/magazine/promo.html");
		// The button row is the first child of the WebView's parent: close, back, forward.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) web.getParent()).getChildAt(0);
		assertEquals(" \u00d7 ", ((TextView) buttons.getChildAt(0)).getText().toString());
		Finger.tap(buttons.getChildAt(1));
		// Back is called once and returns to the first address.
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(first, web.getOriginalUrl());
		Finger.tap(buttons.getChildAt(2));
		assertEquals(1, shadow.getGoForwardInvocations());
		assertEquals("http://www.publisher.example/magazine/promo.html", web.getOriginalUrl());
		Finger.tap(buttons.getChildAt(0));
		// The × button finishes the browser activity.
		assertTrue(browser.isFinishing());
	}

	@Test
	public void aBookmarkOpensTheBookAtItsArticleAndCell() throws Exception {
		reader = Shelf.read(shelf, "T100-1", null, 0).get();
		Finger.swipe(reader.topView, 160, 300, 0, -200);
		addBookmark();
		Finger.tap(button(0, 0));
		close(reader);

		// opened as the Bookmarks screen does, from the row in Reader.db
		JSONObject bookmark = bookmarks().get(0);
		String fileID = bookmark.getJSONObject("articleData").getString("fileID");
		assertEquals("T100-1", fileID);
		// The stored article ID and cell index open the cover on cell 1 with its single layer.
		reader = Shelf.read(shelf, fileID, bookmark.getString("articleID"), bookmark.getInt("cellIndex")).get();
		assertEquals(0, page());
		assertEquals(1, cell());
		assertTrue(Device.idleUntil(10000, () -> layers() == 1));
	}

	@Test
	public void jumpsGoByFolderNameAndPageNumber() {
		reader = Shelf.read(shelf, "T100-1", null, 0).get();
		// the cover's "Page 3" link: navto://3#1
		assertTrue(Device.idleUntil(10000, () -> layers() == 8));
		// Layer 7 of the cover is "Page 3"; folder 3 is page index 2, and #1 is the first cell,
		// index 0.
		Finger.tap(((ViewGroup) centre().getChildAt(0)).getChildAt(7));
		assertTrue(Device.idleUntil(10000, () -> page() == 2));
		assertEquals(0, cell());
		// once the page is shown: a one-digit folder is padded to 001, and #2 is the second cell
		assertTrue(Device.idleUntil(10000, () -> layers() > 0));
		// Folder 1 pads to 001, the cover at index 0, and #2 selects cell index 1.
		EffectManager.GotoUrl(reader, "_self", "jump://1#2");
		assertTrue(Device.idleUntil(10000, () -> page() == 0));
		assertEquals(1, cell());
		// a cell the page does not have is no jump
		nextPage(1);
		assertTrue(Device.idleUntil(10000, () -> layers() > 0));
		// 01 pads to 001, the cover, but the cover has two cells, so #3 is no jump and the reader
		// stays on page 1.
		EffectManager.GotoUrl(reader, "_self", "navto://01#3");
		Device.idle(1000);
		assertEquals(1, page());
	}

	@Test
	public void readerDbKeepsBookmarksAndTheirCategories() throws Exception {
		DBOpenHelper db = DBOpenHelper.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(db.addBookMarkCategory("Stocks"));
		// Adding a name that already exists returns false and creates no second category.
		assertFalse(db.addBookMarkCategory("Stocks"));
		int stocks = db.findBookMarkCategory("Stocks");
		db.addBookMark("a1", "{\"articleTitle\":\"One\"}", "/book1", "/book1/t1.jpg", "vertical", 2, stocks);
		db.addBookMark("a2", "{\"articleTitle\":\"Two\"}", "/book1", "/book1/t2.jpg", "vertical", 0, 0);
		db.addBookMark("b1", "{\"articleTitle\":\"Other\"}", "/book2", "/book2/t.jpg", "horizontal", 0, 0);

		List<JSONObject> book1 = db.selectBookMark(new String[] { "a1", "a2" }, null);
		assertEquals(2, book1.size());
		// a2, added after a1, comes first, and category 0 reads as "Uncategorized".
		assertEquals("a2", book1.get(0).getString("articleID"));
		assertEquals("Uncategorized", book1.get(0).getString("categoryName"));
		JSONObject one = book1.get(1);
		assertEquals("One", one.getJSONObject("articleData").getString("articleTitle"));
		assertEquals(2, one.getInt("cellIndex"));
		assertEquals("Stocks", one.getString("categoryName"));
		assertEquals("/book1/t1.jpg", one.getString("thumb"));
		// Passing a category ID limits the rows to that category; null returns every category.
		assertEquals(1, db.selectBookMark(new String[] { "a1", "a2" }, stocks).size());
		assertEquals(stocks, db.getBookMarkCategory("a1"));

		assertTrue(db.editBookMarkCategory(stocks, "Bonds"));
		assertEquals("Bonds", db.selectBookMark(new String[] { "a1" }, null).get(0).getString("categoryName"));
		db.deleteBookMarkCategory(stocks);
		// Deleting a category moves its bookmarks back to category 0.
		assertEquals(0, db.getBookMarkCategory("a1"));

		db.deleteBookMark("a2");
		assertFalse(db.checkBookMarkExists("a2"));
		db.deleteBookMarkByUnZipDirPath("/book1");
		// Deleting by unzip path removes the remaining /book1 row (a1), leaving only b1.
		assertEquals(1, db.selectBookMark(null, null).size());
	}
}
