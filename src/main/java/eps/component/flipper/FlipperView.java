/*
 * Hosts five FlipperItem pages, one in each slot around a center slot, and delegates to helper
 * objects that share this view. TransactionProcessor fills items from the adapter and updates the
 * page index; LayoutManager moves, lays out and animates the items; PageLoadingManager holds the
 * loading flags and finishes loading after a switch. Touch events go to TouchManager; its
 * orientation feeds scrollHandle and its direction feeds pageSwitchHandle. pageSwitchHandle
 * updates the index, tells the listener and lets LayoutManager swap slot types and animate, and
 * the animation's end callback then calls PageStruct. The six-argument constructor, init and
 * setOnPageSelectListener must all run before touch or page calls, which use the helpers and the
 * listener without null checks.
 */
package eps.component.flipper;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import eps.adapter.AdapterInterface;
import eps.component.DisplayManager;
import eps.component.FlipperInterface;

import modle.GaTrackerReader;

/* 
* Page container that switches pages horizontally and vertically
*/
public class FlipperView extends FrameLayout implements FlipperInterface {

    /**
     * Five items: one per slot type 201 to 205, all created in init.
     */
    private final int ItemCount = 5; //viewgroup of the cumulative total
    private AdapterInterface adapter; 
    /**
     * Chooses between the horizontal and vertical article lists in FlipperItem.setPagebyArticleID.
     */
    private boolean isHScreen = false;  //whether in landscape screen
    
    // view div
    private int width; //total width
    private int height; //total height

    // scroll handle manager
    private ScrollLockManager scrollLockManager = new ScrollLockManager();

    // event and listener hander
    private TouchManager touchManager;

    // layout manager 
    private LayoutManager layoutManager;

    // item change manager
    private TransactionProcessor transactionProcessor;

    // page loading manager 
    private PageLoadingManager pageLoadingManager; 

    //Page listener
    private DisplayManager.OnPageListener listener;
    
    /**
     * Leaves the adapter and every helper except the scroll lock unset; the six-argument
     * constructor is needed before init or any touch or layout call.
     */
    public FlipperView(Context context) {
        super(context);
    }


    public FlipperView(Context context, AdapterInterface adapter, int width, int height, int pageIndex, boolean isHScreen) {
        super(context);
        this.width = width;
        this.height = height;
        this.isHScreen = isHScreen;

        this.setClickable(true);
        this.setChildrenDrawingOrderEnabled(true);
        // Non-positive sizes fall back to filling the parent, but init still passes the raw width
        // and height to the items as page sizes.
        if (width > 0 && height > 0) {
            this.setLayoutParams(new LayoutParams(width, height));
        } else {
            this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        //Change the page scroll through the handle
        this.transactionProcessor = new TransactionProcessor(this, adapter);
        //gesture processing
        this.touchManager = new TouchManager(context, this);
        //layout manager
        this.layoutManager = new LayoutManager(this);
        //page loading
        this.pageLoadingManager = new PageLoadingManager(this);
        // The adapter field is set after the helpers are built; TransactionProcessor already
        // received the adapter as an argument.
        this.adapter = adapter;
    }

    // initialization
    @Override
    public void init() {
        FlipperItem flipperItem;
        // Before any switch, child index i holds type 201+i; later switches rotate the types among
        // the children, so the rest of the code looks items up by type.
        for (int i = 0; i < ItemCount; i++) {
            flipperItem = new FlipperItem(getContext());
            flipperItem.setPageWidth(width);
            flipperItem.setPageHeight(height);

            // page types: 201 left, 202 right, 203 up, 204 down, 205 center
            switch (i) {
            case 0:
                flipperItem.setPageType(201);
                break;
            case 1:
                flipperItem.setPageType(202);
                break;
            case 2:
                flipperItem.setPageType(203);
                break;
            case 3:
                flipperItem.setPageType(204);
                break;
            case 4:
                flipperItem.setPageType(205);
                break;
            default:
                break;
            }
            // Moves each item to its slot; e.g. with width 1080, child 0 goes to x=-1080.
            flipperItem.setLocationCoordinates();
            addView(flipperItem);
        }
        // TransactionProcessor fills the pages once all five items exist; structSidePage receives
        // -1 here, where other callers pass a direction code.
        transactionProcessor.instantiateFirstItemCover();
        transactionProcessor.structSidePage(-1);
        transactionProcessor.structMiddlePage();

        // Leaves the loading flags as not canceled and finished once the first pages are built.
        setContentLoadingCancel(false);
        setContentLoadingFinished(true);
    }

    @Override
    public int getChildIndexByPageType(int pagetype) {
        FlipperItem child = null;
        for (int i = 0; i < this.getChildCount(); i++) {
            child = (FlipperItem) this.getChildAt(i);
            if (child.getPageType() == pagetype) {                
                return this.indexOfChild(child);
            }
        }
        return 0;
    }

    /**
     * Returns null when no child has the type; pageStructHandle dereferences the result for each
     * slot its case touches.
     */
    public FlipperItem getChildByPageType(int pagetype) {
        FlipperItem child = null;
        for (int i = 0; i < this.getChildCount(); i++) {
            child = (FlipperItem) this.getChildAt(i);
            if (child.getPageType() == pagetype) {
                return child;
            }
        }
        return null;
    }

    //pass the disallow-intercept request on to the touch manager
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Besides the normal ViewGroup handling, the request is also passed to the TouchManager.
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        this.touchManager.requestDisallowInterceptTouchEvent(disallowIntercept);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When TouchManager returns false, the event is reported as handled and never reaches the
        // children or onTouchEvent.
        if (!touchManager.dispatchTouchEventHandle(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true keeps this view receiving the rest of a gesture after ACTION_DOWN.
        touchManager.touchEventHandle(ev);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Does not call super, so children sit only at their stored coordinates and FrameLayout
        // gravity is ignored.
        layoutManager.onLayoutHandle(changed, l, t, r, b);
    }

    //scroll handle
    @Override
    public void scrollHandle(float coordinateX, float coordinateY) {
        // The delta is applied to every child; LayoutManager zeroes the axis that does not match
        // the orientation.
        layoutManager.scrollHandle(touchManager.getOrientation(), coordinateX, coordinateY);
    }

    //page switch handle
    @Override
    public void pageSwitchHandle() {
        // Any direction other than 104 locks scrolling. For 105 to 108, the animation end callback
        // in LayoutManager unlocks it again.
        int direction = touchManager.getDirection(104);
        if (direction != 104) {
            setLocked(true);
        } else {
            setLocked(false);
        }

        // The index is read before the update so that TransactionProcessor gets the old index
        // along with the direction.
        int beforePageIndex = adapter.getPageIndex();
        transactionProcessor.updatePageIndexAndPageRecords(direction, beforePageIndex);

        int currentPageIndex = adapter.getPageIndex();
        // The record stored for the new page index is reported alongside it as the listener's
        // second value.
        int currentVPageIndex = adapter.getPageRecordsbyPageIndex(currentPageIndex);

        // The listener hears of the change before pageStructHandle rotates and animates the slots.
        listener.onPageChange(FlipperView.this, currentPageIndex, currentVPageIndex);
        layoutManager.pageStructHandle(direction);
    }

    //page loading
    public void PageStruct(int direction, boolean isScrollPage) {
        // Return moves (called with true) skip rebuilding the side pages and only run the loading
        // manager.
        if (!isScrollPage) {
            transactionProcessor.structSidePage(direction);
        }
        pageLoadingManager.pageStruct(isScrollPage);
    }

    //page loading cancel
    public void cancelPageStruct(boolean isCancel) {
        pageLoadingManager.cancelCallback(isCancel);
    }

    //click handle
    public void clickHandle() {
        // Informs the listener first; the analytics event is sent only if the listener then
        // reports the menu as shown.
        listener.onStateChange("flipperclick");

        if (listener.isShowMenu()) {
            GaTrackerReader.sendEvent("Horizontal Navigation", "Appeared/" + GaTrackerReader.Orientation,
                    GaTrackerReader.ArticleID + "/" + GaTrackerReader.PageNo);
        }
    }
    
    //hidden handle
    public void hiddenHandle(){
        listener.onStateChange("flipper_hidden");
    }

    //page change listener 
    @Override
    public void setOnPageSelectListener(DisplayManager.OnPageListener l) {
        // Must be set before any page switch, click or setPagebyIndex call, since these call the
        // listener without a null check.
        listener = l;
    }

    @Override
    public void setPagebyIndex(int pageIndex, int cellIndex) {
        // The pages are rebuilt for the target before the listener is told, with the cell index
        // passed as the listener's second value.
        transactionProcessor.processPageChangedHandle(pageIndex, cellIndex);
        listener.onPageChange(this, pageIndex, cellIndex);
    }

    public void showFlashNotice(boolean isShow) {
        listener.showFlashNotice(isShow);
    }

    // the horizontal screen is in the first page
    public boolean isHStartPosition() {
        // True only at page index 0.
        int curIndex = adapter.getPageIndex();
        if (curIndex == 0) {
            return true;
        } else {
            return false;
        }
    }

    // the horizontal screen is in the last page
    public boolean isHEndPosition() {
        int pageCount = adapter.getPageCount();
        // An unknown (-1) or empty (0) page count counts as the end; otherwise, with 5 pages,
        // index 4 is the end.
        if (pageCount == -1 || pageCount == 0 || adapter.getPageIndex() == pageCount - 1) {
            return true;
        } else {
            return false;
        }
    }

    //the vertical screen is in the first page
    public boolean isVStartPosition() {
        int vindex = adapter.getPageRecordsbyPageIndex(adapter.getPageIndex());

        // A record of -1 counts as both the start and the end.
        if (vindex == -1) {
            return true;
        }
        if (vindex == 0) {
            return true;
        } else {
            return false;
        }
    }

    //the vertical screen is in the last page 
    public boolean isVEndPosition() {
        int vindex = adapter.getPageRecordsbyPageIndex(adapter.getPageIndex());
        if (vindex == -1) {
            return true;
        }
        // The end is reached when the record equals the child count minus one, e.g. record 2 with
        // 3 children.
        if (vindex == adapter.getPageChildsCountByPageIndex(adapter.getPageIndex()) - 1) {
            return true;
        } else {
            return false;
        }

    }

    // set scroll locked
    public void setLocked(boolean locked) {
        // The lock state lives in the ScrollLockManager, which can be replaced through
        // setScrollLock.
        scrollLockManager.setLocked(locked);
    }

    // get scroll lock
    public boolean isLocked() {
        return scrollLockManager.isLocked();
    }

    //is in landscape screen
    public boolean isHScreen() {
        return isHScreen;
    }

    //set landscape screen
    public void setHScreen(boolean isHScreen) {
        this.isHScreen = isHScreen;
    }

    public TouchManager getTouchController() {
        return touchManager;
    }

    public void setTouchController(TouchManager touchController) {
        this.touchManager = touchController;
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public TransactionProcessor getTransactionProcessor() {
        return transactionProcessor;
    }

    public void setTransactionProcessor(TransactionProcessor transactionProcessor) {
        this.transactionProcessor = transactionProcessor;
    }

    public ScrollLockManager getScrollLock() {
        return scrollLockManager;
    }

    public void setScrollLock(ScrollLockManager scrollLock) {
        this.scrollLockManager = scrollLock;
    }

    // the current content loading is complete
    public boolean isContentLoadingFinished() {
        // The loading state is held by PageLoadingManager, and these four methods only forward to
        // it.
        return pageLoadingManager.isContentLoadingFinished();
    }

    // set current content loading completion
    public void setContentLoadingFinished(boolean isFinished) {
        pageLoadingManager.setContentLoadingFinished(isFinished);
    }

    // the loading of current content is canceled
    public boolean isContentLoadingCancel() {
        return pageLoadingManager.isContentLoadingCanceled();
    }

    //cancel the loading of current content
    public void setContentLoadingCancel(boolean isCanceled) {
        pageLoadingManager.setContentLoadingCanceled(isCanceled);
    }
}
