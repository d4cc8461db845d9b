/*
 * Fills the flipper's five page slots (center 205; left, right, top and bottom 201 to 204) from an
 * adapter. For each slot it works out a page index and an article record relative to the adapter's
 * current page, then loads model data for pages in range. It then either asks the adapter to
 * instantiate the view or destroys the slot when the target falls outside the content. The center
 * slot gets a full page; side slots get thumbnails whose listeners are registered with the
 * flipper's scroll lock and remove themselves when done. Jumps to a given page and article go
 * through a neighbour slot, and the adapter position changes only when that thumbnail finishes.
 */
package eps.component.flipper;

import android.view.View;
import android.view.ViewGroup;

import com.activity.ReaderMessage;

import effect.CellManager;

import eps.adapter.AdapterConfiguration;
import eps.adapter.AdapterInterface;

import util.ViewCallbackListener;

public class TransactionProcessor {

    private FlipperView flipper;
    private AdapterInterface adapter;

    public TransactionProcessor(FlipperView flipper, AdapterInterface adapter) {
        this.flipper = flipper;
        this.adapter = adapter;
    }


    /**
     * Loads the model for the current page and clamps a stored record that is past the page's
     * child count back to 0, so a record of 5 on a page with 5 children becomes 0. It then shows
     * that article as a thumbnail in the center slot.
     */
    public void instantiateFirstItemCover() {
        int page = adapter.getPageIndex();
        processArticleModelHandle(page);
        int article = adapter.getPageRecordsbyPageIndex(page);
        if (article >= adapter.getPageChildsCountByPageIndex(page)) {
            adapter.setPageRecordsbyPageIndex(page, 0);
            article = 0;
        }
        // 205: center page
        loadingThumb((ViewGroup) flipper.getChildByPageType(205), page,
                article, "middle");
    }




    /**
     * Reloads model data for the previous, current and next pages, then rebuilds the side slots.
     * Vertical directions 100 and 101 rebuild only top and bottom; horizontal 102 and 103, and -1,
     * rebuild all four sides. Any other direction destroys and rebuilds nothing.
     */
    public void structSidePage(int direction) {
        FlipperItem view = null;

        // 203: top, 204: bottom, 201: left, 202: right
        FlipperItem topItem = flipper.getChildByPageType(203);
        FlipperItem bottomItem = flipper.getChildByPageType(204);
        FlipperItem leftItem = flipper.getChildByPageType(201);
        FlipperItem rightItem = flipper.getChildByPageType(202);


        // process model data
        processArticleModelHandle(adapter.getPageIndex() - 1);
        processArticleModelHandle(adapter.getPageIndex());
        processArticleModelHandle(adapter.getPageIndex() + 1);

        CellManager.getInstance().destroyCellEffect(adapter.getPageIndex());

        flipper.cancelPageStruct(true);
        flipper.setContentLoadingCancel(false);
        flipper.setContentLoadingFinished(false);


        //destory view
        switch (direction) {
            case 100:
            case 101:
                adapter.destroyItem(topItem);
                adapter.destroyItem(bottomItem);
                break;
            case 102:
            case 103:
            case -1:
                adapter.destroyItem(leftItem);
                adapter.destroyItem(rightItem);
                adapter.destroyItem(topItem);
                adapter.destroyItem(bottomItem);
                break;
        }


        //instantiate view
        switch (direction) {
            case 102:
            case 103:
            case -1:
                view = leftItem;
                processContainerHandle(view, "left");
                view = rightItem;
                processContainerHandle(view, "right");
                view = topItem;
                processContainerHandle(view, "top");
                view = bottomItem;
                processContainerHandle(view, "bottom");
                break;
            case 101:
            case 100:

                view = topItem;
                processContainerHandle(view, "top");
                view = bottomItem;
                processContainerHandle(view, "bottom");
                break;
            default:
                return;
        }


    }




    /**
     * Builds the center slot as a full page rather than a thumbnail, using the current page and
     * its stored record. A page index out of range empties the slot.
     */
    public void structMiddlePage() {

        ReaderMessage.printMessage("center-create", "centerPage " + adapter.getPageIndex() + " is creating");

        processArticleModelHandle(adapter.getPageIndex());

        processContainerHandle(flipper.getChildByPageType(205),
                "middle");
    }



    /**
     * Pages outside 0 to count-1 are skipped, so callers may pass page-1 or page+1 at the edges;
     * with 10 pages, both -1 and 10 load nothing.
     */
    public void processArticleModelHandle(int page) {
        int count = adapter.getPageCount();
        if (page >= 0 && page < count) {
            adapter.loadPageContentByPageIndex(page);
        }
    }




    /**
     * The location picks the target. Left and right are the previous and next page at their own
     * stored records; top and bottom are the current page at its record minus or plus one. Targets
     * out of range destroy the container, and an unknown location does nothing.
     */
    public void processContainerHandle(ViewGroup container, String location) {
        int page = 0;
        int article = 0;
        int count = adapter.getPageCount();

        if (location.equals("middle")) {
            page = adapter.getPageIndex();
            if (page >= 0 && page < count) {
                article = adapter.getPageRecordsbyPageIndex(page);
                loadPage(container, page, article);
            } else {
                adapter.destroyItem(container);
            }
        }

        if (location.equals("left")) {
            page = adapter.getPageIndex() - 1;
            if (page >= 0 && page < count) {
                article = adapter.getPageRecordsbyPageIndex(page);
                loadingThumb(container, page, article, location);
            } else {
                adapter.destroyItem(container);
            }
        }

        if (location.equals("right")) {
            page = adapter.getPageIndex() + 1;
            if (page >= 0 && page < count) {
                article = adapter.getPageRecordsbyPageIndex(page);
                loadingThumb(container, page, article, location);
            } else {
                adapter.destroyItem(container);
            }
        }

        if (location.equals("top")) {
            page = adapter.getPageIndex();
            if (page >= 0 && page < count) {
                article = adapter.getPageRecordsbyPageIndex(page) - 1;
                // At record 0 there is no article above, so the top slot is emptied.
                if (article < 0) {
                    adapter.destroyItem(container);
                    return;
                }
                loadingThumb(container, page, article, location);
            } else {
                adapter.destroyItem(container);
            }
        }

        if (location.equals("bottom")) {
            page = adapter.getPageIndex();
            if (page >= 0 && page < count) {
                article = adapter.getPageRecordsbyPageIndex(page);
                int articleCount = adapter.getPageChildsCountByPageIndex(page);
                article = article + 1;
                // With 3 articles and a record of 2, the article becomes 3, which is not below 3,
                // so the bottom slot is emptied.
                if (article >= articleCount) {
                    adapter.destroyItem(container);
                    return;
                }
                loadingThumb(container, page, article, location);
            } else {
                adapter.destroyItem(container);
            }

        }

    }




    /**
     * Uses a default listener whose only job is to unregister itself from the scroll lock.
     */
    public void loadingThumb(ViewGroup container, int page, int article, String location) {
        LoadingThumbListener listener = new LoadingThumbListener(flipper.getScrollLock());
        loadingThumb(container, page, article, location, listener);
    }

    /**
     * Removes itself from the scroll lock on finish or cancel; when it is the last pending
     * callback, the lock is released early.
     */
    public static class LoadingThumbListener implements ViewCallbackListener {

        private ScrollLockManager thumbManager;

        public LoadingThumbListener(ScrollLockManager thumbManager) {
            this.thumbManager = thumbManager;
        }

        @Override
        public void cancel() {
            thumbManager.remove(this);
        }

        @Override
        public void finish(View view) {
            thumbManager.remove(this);
        }
    }



    public void loadingThumb(ViewGroup container, int page, int article, String location,ViewCallbackListener callback) {

        ReaderMessage.printMessage("image-loading", "------------------>  " + page +" , " + article);
        AdapterConfiguration config = new AdapterConfiguration(flipper.getScrollLock(), location);
        // The callback is registered before the adapter starts loading, so it counts as pending
        // for the whole load. Registering also restarts the lock's release timer.
        flipper.getScrollLock().add(callback);
        config.setLoadingThumblistener(callback);
        adapter.instantiateItem_thumb(container, page, article, config);
    }



    public void loadPage(ViewGroup container, int page, int article) {

        adapter.instantiateItem(container, page, article);
    }



    /**
     * Horizontal directions move the page index, forward for 102 and back for 103. Vertical
     * directions move the given page's record, plus one for 100 and minus one for 101. Other
     * directions change nothing, and no bounds are checked here.
     */
    public void updatePageIndexAndPageRecords(int direction, int page) {
        int record = -1;
        switch (direction) {
            case 102:
                adapter.setPageIndex(page + 1);
                break;
            case 103:
                adapter.setPageIndex(page - 1);
                break;
            case 101:
                record = adapter.getPageRecordsbyPageIndex(page);
                adapter.setPageRecordsbyPageIndex(page, record - 1);
                break;
            case 100:
                record = adapter.getPageRecordsbyPageIndex(page);
                adapter.setPageRecordsbyPageIndex(page, record + 1);
                break;
        }
    }

    /**
     * Carries a target page, record and direction. On finish it commits them to the adapter and
     * asks the layout manager to restructure; on cancel it only unregisters, so the adapter keeps
     * its old position.
     */
    class FlipperCallback implements ViewCallbackListener {

        private ScrollLockManager thumbManager;
        private int pageIndex = 0;
        private int articleRecordIndex = 0;
        private int direction = 0;

        public FlipperCallback(ScrollLockManager thumbManager, int pageIndex, int articleRecordIndex, int direction) {

            this.thumbManager = thumbManager;
            this.pageIndex = pageIndex;
            this.articleRecordIndex = articleRecordIndex;
            this.direction = direction;
        }

        @Override
        public void cancel() {
            thumbManager.remove(this);
        }

        @Override
        public void finish(View view) {
            thumbManager.remove(this);
            adapter.setPageIndex(pageIndex);
            adapter.setPageRecordsbyPageIndex(pageIndex, articleRecordIndex);
            flipper.getLayoutManager().pageStructHandle(direction);
        }

    }
    /**
     * Loads the model around the target page, then picks a neighbour slot to preview it in. A
     * later page goes to the right slot (102) and an earlier page to the left slot (103). On the
     * same page, a larger record goes to the bottom slot (100) and a smaller one to the top slot
     * (101).
     */
    public void processPageChangedHandle(int page, int article) {


        processArticleModelHandle(page - 1);
        processArticleModelHandle(page);
        processArticleModelHandle(page + 1);

        // page changed
        if (adapter.getPageIndex() != page) {
            FlipperItem view;
            int index;
            if (page > adapter.getPageIndex()) {
                FlipperCallback callback = new FlipperCallback(flipper.getScrollLock(), page, article,102);
                index = flipper.getChildIndexByPageType(202);
                view = (FlipperItem) flipper.getChildAt(index);
                loadingThumb(view, page, article, "right",callback);
            } else {
                FlipperCallback callback = new FlipperCallback(flipper.getScrollLock(), page, article,103);
                index = flipper.getChildIndexByPageType(201);
                view = (FlipperItem) flipper.getChildAt(index);
                loadingThumb(view, page, article, "left",callback);
            }
        } else {

            int preArticle = adapter.getPageRecordsbyPageIndex(adapter.getPageIndex());
            // On the current page with record 4, a request for article 4 returns here without
            // loading anything. Article 6 uses the bottom slot, and article 2 uses the top slot.
            if (article == preArticle) {
                return;
            }

            FlipperItem view;
            int index;
            if (article > preArticle) {
                FlipperCallback callback = new FlipperCallback(flipper.getScrollLock(), page, article,100);
                index = flipper.getChildIndexByPageType(204);
                view = (FlipperItem) flipper.getChildAt(index);
                loadingThumb(view, page, article, "bottom",callback);
            } else {
                FlipperCallback callback = new FlipperCallback(flipper.getScrollLock(), page, article,101);
                index = flipper.getChildIndexByPageType(203);
                view = (FlipperItem) flipper.getChildAt(index);
                loadingThumb(view, page, article, "top",callback);
            }
        }

    }
}
