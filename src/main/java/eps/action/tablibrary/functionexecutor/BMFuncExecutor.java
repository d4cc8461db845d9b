/*
 * Manages bookmarks: whether the shown page can still be bookmarked, which bookmark row matches a
 * page, and adding, editing and deleting bookmarks. bind must run before structure, since
 * structure reads the context from the mediator's configuration, and both must run before any
 * other method. The bookmark list lives on the mediator as JSONObjects holding articleID,
 * categoryName and cellIndex. buildBookMarkArr reloads it from the database after changes made
 * here, and getPositionByID searches it. Page data comes from the shared ArticlePageAdapter,
 * horizontal in landscape and vertical in portrait; results go back to the mediator to set the
 * head button, highlight a row and scroll.
 */
package eps.action.tablibrary.functionexecutor;

import android.content.Context;
import android.view.View;

import eps.action.tablibrary.mediator.BMMediator;
import eps.action.tablibrary.mediator.IMediator;
import eps.component.BookMarkCategoryLayout;
import eps.constructor.ComponentFactory;

import java.util.ArrayList;

import modle.ArticleModle;
import modle.ArticlePageAdapter;
import modle.DBOpenHelper;
import modle.GaTrackerReader;

import org.json.JSONObject;

public class BMFuncExecutor implements IFunctionExecutor {

    private ArticlePageAdapter pageAdapter;
    private Context context;
    private BMMediator mediator;
    private DBOpenHelper dbOpenHelper;

    public BMFuncExecutor() {

    }

    @Override
    public void bind(final IMediator mediatorTemp) {
        // Only a BMMediator can be bound, or this cast throws.
        mediator = (BMMediator) mediatorTemp;
    }

    @Override
    public void structure() {
        context = mediator.getConfiguration().getContext();
        dbOpenHelper = DBOpenHelper.getInstance(context.getApplicationContext());
        pageAdapter = ArticlePageAdapter.getInstance();
    }

    /**
     * Hides the head button and returns false when the page has no thumbnail. Otherwise it returns
     * true and shows the button only if the page's article is not yet bookmarked. Landscape
     * standard pages pass if either of the two thumbnail slots is non-empty.
     */
    public boolean bookMarkSingleExistIsTrue(int indexTemp, String pageType_tagetPage) {
        ArticleModle articleTemp;
        if (mediator.getConfiguration().isLandscapeIsTrue()) {
            articleTemp = pageAdapter.getHPageData(indexTemp);
            if (pageType_tagetPage.contentEquals("standard")) {
                ArrayList<String> thumb_h_standard = articleTemp.getThumb_h_standard();
                if (thumb_h_standard == null || thumb_h_standard.size() == 0) {
                    mediator.setHeadBtnVisibility(View.INVISIBLE);//不顯示added btn
                    return false;
                }
                String thumb_0 = thumb_h_standard.get(0);
                String thumb_1 = thumb_h_standard.get(1);
                if ((thumb_0 == null || thumb_0.contentEquals(""))
                        && (thumb_1 == null || thumb_1.contentEquals(""))) {
                    mediator.setHeadBtnVisibility(View.INVISIBLE);//不顯示added btn
                    return false;
                }
            } else {
                String thumb_h = articleTemp.getThumb_h();
                if (thumb_h == null || thumb_h.contentEquals("")) {
                    mediator.setHeadBtnVisibility(View.INVISIBLE);//不顯示added btn
                    return false;
                }
            }
        } else {
            articleTemp = pageAdapter.getVPageData(indexTemp);
            String thumb_v = articleTemp.getThumb_v();
            if (thumb_v == null || thumb_v.contentEquals("")) {
                mediator.setHeadBtnVisibility(View.INVISIBLE);//不顯示added btn
                return false;
            }
        }
        String articleID_target = "";
        // Standard pages use the first article ID, falling back to the second when the first is
        // null or empty.
        if (pageType_tagetPage.contentEquals("standard")) {
            ArrayList<String> articleIDs = articleTemp.getArticleID_h_standard();
            articleID_target = articleIDs.get(0);
            if (articleID_target == null || articleID_target.contentEquals("")) {
                articleID_target = articleIDs.get(1);
            }
        } else {
            articleID_target = articleTemp.getArticleID();
        }
        int targetIndex = getPositionByID(articleID_target);
        if (targetIndex != -1) {//顯示secced btn
            mediator.setHeadBtnVisibility(View.INVISIBLE);//不顯示added btn
        } else {
            mediator.setHeadBtnVisibility(View.VISIBLE);//顯示added btn
        }
        return true;
    }

    /**
     * Two-article variant: the button stays visible unless both of the first two IDs are
     * bookmarked; e.g. first at row 3 and second at -1 shows it.
     */
    public boolean bookMarkDoubleExistIsTrue(ArrayList<String> articleIDs_tagetPage, int index_target) {
        ArticleModle articleTemp2 = pageAdapter.getHPageData(index_target);
        ArrayList<String> thumb_h_standard = articleTemp2.getThumb_h_standard();
        if (thumb_h_standard == null || thumb_h_standard.size() == 0) {
            mediator.setHeadBtnVisibility(View.INVISIBLE);//不顯示added btn
            return false;
        }
        String thumb_0 = thumb_h_standard.get(0);
        String thumb_1 = thumb_h_standard.get(1);
        if ((thumb_0 == null || thumb_0.contentEquals(""))
                && (thumb_1 == null || thumb_1.contentEquals(""))) {
            mediator.setHeadBtnVisibility(View.INVISIBLE);//不顯示added btn
            return false;
        }
        String articleID_fist_target = articleIDs_tagetPage.get(0);
        String articleID_secd_target = articleIDs_tagetPage.get(1);
        int firstIndex = getPositionByID(articleID_fist_target);
        int secedIndex = getPositionByID(articleID_secd_target);
        if (firstIndex != -1 && secedIndex != -1) {//顯示secced btn
            mediator.setHeadBtnVisibility(View.INVISIBLE);//不顯示added btn
        } else {
            mediator.setHeadBtnVisibility(View.VISIBLE);//顯示added btn
        }
        return true;
    }

    /**
     * Portrait always takes the single path as interactive; landscape standard pages with exactly
     * two IDs take the single path, and any other count takes the two-article path.
     */
    public boolean bookMarkExistIsTrue(int indexTemp_landscape) {
        if (mediator.getConfiguration().isLandscapeIsTrue()) {
            ArticleModle articleTemp = pageAdapter.getHPageData(indexTemp_landscape);
            String pageType_currentPage = articleTemp.getPageType();
            if (pageType_currentPage.contentEquals("standard")) {
                ArrayList<String> articleIDs_tagetPage = articleTemp.getArticleID_h_standard();
                if (articleIDs_tagetPage.size() == 2) {
                    return bookMarkSingleExistIsTrue(indexTemp_landscape, pageType_currentPage);
                } else {
                    return bookMarkDoubleExistIsTrue(articleIDs_tagetPage, indexTemp_landscape);
                }
            } else {
                return bookMarkSingleExistIsTrue(indexTemp_landscape, pageType_currentPage);
            }
        } else {
            return bookMarkSingleExistIsTrue(indexTemp_landscape, "interactive");
        }
    }

    /**
     * Returns at once without a list adapter. Otherwise it refreshes the head button, finds the
     * bookmark row for the page at index, selects it, and scrolls only while the framework is
     * shown.
     */
    public void setPagebyIndex(int index) {
        if (mediator.getFrameWorkListAdapter() == null) {
            return;
        }
        bookMarkExistIsTrue(index);
        int listPositionTemp = -1;
        String articleID_target = "";
        String pageType_target = "";
        if (mediator.getConfiguration().isLandscapeIsTrue()) {
            ArticleModle articleTemp = pageAdapter.getHPageData(index);
            pageType_target = articleTemp.getPageType();
            if (pageType_target.contentEquals("standard")) {
                ArrayList<String> articleIDs_target = articleTemp.getArticleID_h_standard();
                if (articleIDs_target.size() == 2) {
                    articleID_target = articleIDs_target.get(0);
                    if (articleID_target == null || articleID_target.contentEquals("")) {
                        articleID_target = articleIDs_target.get(1);
                    }
                    listPositionTemp = getPositionByID(articleID_target);
                } else if (articleIDs_target.size() == 3) {
                    String articleID_fist_target = articleIDs_target.get(0);
                    String articleID_second_target = articleIDs_target.get(1);
                    int index_fist = getPositionByID(articleID_fist_target);
                    int index_secd = getPositionByID(articleID_second_target);
                    articleID_target = articleID_second_target;
                    if (index_secd != -1 && index_secd <= index_fist) {
                        listPositionTemp = index_secd;
                    } else {
                        listPositionTemp = index_fist;
                    }
                }
            } else {
                articleID_target = articleTemp.getArticleID();
                listPositionTemp = getPositionByID(articleID_target);
            }
        } else {
            articleID_target = pageAdapter.getVPageData(index).getArticleID();
            listPositionTemp = getPositionByID(articleID_target);
        }
        // Without a matching row, the highlight is updated with -1, the selection is cleared and
        // no scroll happens.
        if (listPositionTemp != -1) {
            mediator.setSelectID(articleID_target);
            mediator.updateItemStateByIndexOnListView(listPositionTemp);
        } else {
            mediator.updateItemStateByIndexOnListView(listPositionTemp);
            mediator.setSelectID(null);
            return;
        }
        if (mediator.getFramework().isShown()) {
            if (mediator.getFrameWorkListAdapter() != null) {
                mediator.processScrolling();
            }
        }
    }

    public void deleteDatabase() {
        // Removes every stored bookmark, then reloads the list unfiltered so the mediator's array
        // matches the emptied table.
        dbOpenHelper.deleteAll();
        buildBookMarkArr(null, mediator.createBookMarkCollectionLoadingListener());
    }

    /***build a bookmark that can set category***/
    public void buildBookMarkCategory(ArticleModle article, int vIndex, int cellIndex) {
        ComponentFactory componentFactory = new ComponentFactory();
        // When the category picker reports finish, the bookmark list is reloaded without a
        // category filter.
        componentFactory.createBookMarkCategory(context, mediator.getConfiguration().getDpyManager(), article, cellIndex, new BookMarkCategoryLayout.BookMarkCallback() {
            @Override
            public void finish() {
                buildBookMarkArr(null, mediator.createBookMarkCollectionLoadingListener());
            }
        });
    }

    /**
     * build a bookmark that can set category for a double page
     **/
    public void buildBookMarkCategory(ArticleModle mArticle1, ArticleModle mArticle2) {
        ComponentFactory componentFactory = new ComponentFactory();
        componentFactory.createBookMarkCategory(context, mediator.getConfiguration().getDpyManager(), mArticle1, mArticle2, new BookMarkCategoryLayout.BookMarkCallback() {
            @Override
            public void finish() {
                buildBookMarkArr(null, mediator.createBookMarkCollectionLoadingListener());
            }
        });
    }

    /**
     * Queries bookmarks for the IDs of all vertical pages in page order, filtered by categoryId
     * unless it is null. Any exception is printed and reported through cancel instead of finish; a
     * null listener is skipped.
     */
    public void buildBookMarkArr(Integer categoryId, BMMediator.BookMarkCollectionLoadingListener createBookMarkCollectionLoadingListener) {
        try {
            String[] articleIDs = new String[pageAdapter.getVListCount()];
            for (int i = 0; i < pageAdapter.getVListCount(); i++) {
                ArticleModle article = pageAdapter.getVPageData(i);
                articleIDs[i] = article.getArticleID();
            }
            ArrayList<JSONObject> bookMarkArr = dbOpenHelper.selectBookMark(articleIDs, categoryId);
            mediator.setBookMarkArr(bookMarkArr);
            if (createBookMarkCollectionLoadingListener != null) {
                createBookMarkCollectionLoadingListener.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (createBookMarkCollectionLoadingListener != null) {
                createBookMarkCollectionLoadingListener.cancel();
            }
        }
    }

    public int getPositionByID(String articleIDTemp) {
        // Linear search returning the first row whose articleID equals the given ID, or -1; rows
        // without articleID are skipped.
        for (int i = 0; i < mediator.getBookMarkArr().size(); i++) {
            JSONObject itemInfo = mediator.getBookMarkArr().get(i);
            if (itemInfo.has("articleID")) {
                try {
                    String targetArticleID = itemInfo.getString("articleID");
                    if (targetArticleID.contentEquals(articleIDTemp)) {
                        return i;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    public void delete(int positionTemp, int index) {

        try {
            // positionTemp is a row in the bookmark array; index is shown 1-based in the tracking
            // label, and categoryName falls back to Uncategorized. Any exception stops the
            // remaining steps, so a failed delete sends no event.
            JSONObject bookmarkJSon = mediator.getBookMarkArr().get(positionTemp);
            String articleID_target = bookmarkJSon.getString("articleID");
            String cateName = bookmarkJSon.optString("categoryName", "Uncategorized");
            pageAdapter.getVPageIndexByArticleID(articleID_target);
            dbOpenHelper.deleteBookMark(articleID_target);
            buildBookMarkArr(null, mediator.createBookMarkCollectionLoadingListener());
            /*GATracker*/
            String item = GaTrackerReader.BookLabel1 + articleID_target + "/" + (index + 1) + "/" + cateName;
            String action = "Removed/" + GaTrackerReader.Orientation;
            String category = "Bookmark";
            GaTrackerReader.sendEvent(category, action, item);
            /*End・GATracker*/
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void add() {
        // The current page index is horizontal in landscape and vertical in portrait.
        // Single-article pages open the one-article picker with the vertical page and its cell
        // index; standard pages with three IDs open the two-article picker.
        int currentPage = pageAdapter.getPageIndex();
        if (mediator.getConfiguration().isLandscapeIsTrue()) {
            ArticleModle tempArticle = pageAdapter.getHPageData(currentPage);
            String pageType_target = tempArticle.getPageType();
            if (pageType_target.contentEquals("standard")) {
                ArrayList<String> articleIDs_target = tempArticle.getArticleID_h_standard();
                int index = tempArticle.getCellIndex();
                if (articleIDs_target.size() == 2) {
                    String articleID_target = articleIDs_target.get(0);
                    if (articleID_target == null || articleID_target.contentEquals("")) {
                        articleID_target = articleIDs_target.get(1);
                    }
                    // Horizontal IDs are mapped to vertical page indexes, because the picker is
                    // given vertical page data.
                    int vIndex_target = pageAdapter.getVPageIndexByArticleID(articleID_target);
                    ArticleModle articleTemp = pageAdapter.getVPageData(vIndex_target);
                    buildBookMarkCategory(articleTemp, vIndex_target, index);
                } else if (articleIDs_target.size() == 3) {
                    String articleID_fist_target = articleIDs_target.get(0);
                    String articleID_secd_target = articleIDs_target.get(1);
                    int index_fist = pageAdapter.getVPageIndexByArticleID(articleID_fist_target);
                    int index_secd = pageAdapter.getVPageIndexByArticleID(articleID_secd_target);

                    ArticleModle articleTemp1 = pageAdapter.getVPageData(index_fist);
                    ArticleModle articleTemp2 = pageAdapter.getVPageData(index_secd);
                    buildBookMarkCategory(articleTemp1, articleTemp2);
                }
            } else {
                ArticleModle articleTemp = pageAdapter.getHPageData(currentPage);
                int index = articleTemp.getCellIndex();
                // Interactive landscape pages are mapped to their vertical page by index, while
                // the cell index comes from the horizontal page.
                int vIndex_target = pageAdapter.getVPageIndex(currentPage);
                ArticleModle vArticleModle = pageAdapter.getVPageData(vIndex_target);
                buildBookMarkCategory(vArticleModle, vIndex_target, index);
            }
        } else {
            ArticleModle vArticleModle = pageAdapter.getVPageData(currentPage);
            buildBookMarkCategory(vArticleModle, currentPage, vArticleModle.getCellIndex());
        }

    }

    /**
     * Copies the title and kicker of the nearest earlier vertical page with a non-empty title;
     * e.g. at index 5, with pages 4 and 3 untitled and page 2 titled, page 2's values are used.
     * The kicker is copied even if null, and with no titled earlier page the article is unchanged.
     */
    public void add(ArticleModle articleTemp) {
        String articleID = articleTemp.getArticleID();
        int vIndex_target = pageAdapter.getVPageIndexByArticleID(articleID);
        int index = vIndex_target;
        for (index--; index >= 0; index--) {
            ArticleModle searchArticle = pageAdapter.getVPageData(index);
            String searchTitle = searchArticle.getArticleTitle();
            String searchKicker = searchArticle.getKicker();
            if (searchTitle != null && !searchTitle.equals("")) {
                articleTemp.setArticleTitle(searchTitle);
                articleTemp.setKicker(searchKicker);
                return;
            }
        }
    }

    public void edit(View view) {
        try {
            // The tag must read row,cellIndex; e.g. 3,1 opens the picker for bookmark row 3's
            // article with cell index 1. A malformed tag or a bad row is caught and printed.
            String[] values = view.getTag().toString().split(",");
            int index_target = Integer.parseInt(values[0]);
            JSONObject bookmarkJSon = mediator.getBookMarkArr().get(index_target);
            String articleID = bookmarkJSon.getString("articleID");
            int vIndex_target = pageAdapter.getVPageIndexByArticleID(articleID);

            int index = Integer.parseInt(values[1]);

            buildBookMarkCategory(pageAdapter.getVArticleArr().get(vIndex_target), vIndex_target, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPageChange(View view) {
        try {
            // Highlights the tapped row and, if a page listener is set, passes it the article's
            // page index for the current orientation plus the stored cellIndex, then scrolls. Any
            // exception is printed and skips the remaining steps, including the scroll.
            int position = mediator.findViewPosition(view);
            mediator.updateItemStateByIndexOnListView(position);
            int articleIndex = 0;
            int point = 0;
            if (mediator.getConfiguration().getOnPageListener() != null) {
                JSONObject itemInfo = mediator.getBookMarkArr().get(position);
                String articleID = itemInfo.getString("articleID");
                if (mediator.getConfiguration().isLandscapeIsTrue()) {
                    articleIndex = pageAdapter.getHPageIndexByArticleID(articleID);
                } else {
                    articleIndex = pageAdapter.getVPageIndexByArticleID(articleID);
                }
                point = itemInfo.getInt("cellIndex");
                mediator.getConfiguration().getOnPageListener().onPageChange(mediator.getFramework(), articleIndex, point);
            }
            mediator.processScrolling();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
