package com.tordavan.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tordavan.handle.BookReader;

import eps.component.BookMarkCategoryLayout;

import hk.com.edigest.Device;

import java.util.ArrayList;
import java.util.List;

import modle.ArticleModle;
import modle.ArticlePageAdapter;
import modle.DBOpenHelper;

import org.json.JSONObject;

/**
 * Bookmarks an article of a downloaded book as the reader does: the shelf opens the book
 * (BookReader fills the reader's pages), and the reader's category picker saves the bookmark.
 */
final class Bookmarks {

	private Bookmarks() {
	}

	/** Bookmarks the page of the book, in a new category when one is named (else Uncategorized). */
	static void add(Activity shelf, String fileID, int page, String category) {
		while (shadowOf(shelf).getNextStartedActivityForResult() != null)
			; // screens started before are no concern here
		new BookReader(shelf).showBook(fileID);
		if (!Device.idleUntil(10000, () -> shadowOf(shelf).peekNextStartedActivityForResult() != null))
			throw new AssertionError(fileID + " did not open");
		shadowOf(shelf).getNextStartedActivityForResult();
		ViewGroup root = shelf.findViewById(android.R.id.content);
		ArticlePageAdapter pages = ArticlePageAdapter.getInstance();
		// The pages, as the reader lists them when it starts in the book's orientation.
		ArticleModle article;
		if (pages.getPageOrientation() == ArticlePageAdapter.HORIZONTAL) {
			pages.initHList();
			article = pages.getHPageData(page);
		} else {
			pages.initVList();
			article = pages.getVPageData(page);
		}
		new BookMarkCategoryLayout(shelf, root, article, 0);
		if (category != null)
			((EditText) root.findViewById(com.activity.R.id.bookmark_add_edittext)).setText(category);
		root.findViewById(com.activity.R.id.bookmark_save).performClick();
		Device.idle(100);
	}

	/** The articleIDs of the stored bookmarks. */
	static List<String> stored(Activity activity) {
		List<String> ids = new ArrayList<String>();
		for (JSONObject b : DBOpenHelper.getInstance(activity).selectBookMark(null, null))
			ids.add(b.optString("articleID"));
		return ids;
	}
}
