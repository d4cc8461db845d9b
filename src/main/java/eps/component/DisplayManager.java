/*
 * Builds and coordinates a reader screen as children of one RelativeLayout: a page flipper, two
 * flash notice views, a top navigation bar, a slide list, a launch menu, a bookmark list and a
 * themed background. A single OnPageListener, made in init, is handed to every component. When any
 * component reports a page change, the listener pushes the new page index to all the others and
 * closes the menus. String messages passed to onStateChange show or hide groups of menus.
 * FLAG_SHOW records whether the menu overlay is open and is shared by the listener and CoverView's
 * touch handler.
 */
package eps.component;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.activity.IntentState;

import config.ReaderConfig;

import eps.action.director.Director;
import eps.action.tablibrary.framework.CListViewInterface;
import eps.action.tablibrary.framework.FlashNoticeFramework;
import eps.constructor.ComponentFactory;

import java.util.ArrayList;

import modle.ArticleModle;
import modle.ArticlePageAdapter;

import util.ToolUtil;

public class DisplayManager extends RelativeLayout
{
    /**
     * Created in init by the factory; it is used both as a View child and as a target of page
     * jumps, and the listener tells it apart from the menus by reference identity.
     */
    private FlipperInterface flipper;
    private FlashNoticeFramework leftCFlashNoticeView, rightCFlashNoticeView;
    private View background;
    private CoverView coverArea;
    private ComponentFactory factory;

    private CListViewInterface sliderMenu;
    private CListViewInterface standardMenu;
    private CListViewInterface bookmarkMenu;
    private CListViewInterface navigationBar;

    private OnPageListener onPageListener;
    /**
     * True while the menu overlay is open. The flipper click toggle sets and clears it, any page
     * change clears it, and isShowMenu and CoverView read it.
     */
    private boolean FLAG_SHOW = false;
    /**
     * Set at the start of init, before pretreat runs, because pretreat and the upload branch use
     * it to choose between horizontal and vertical article data.
     */
    private boolean isHScreen = false;

    /**
     * Messages accepted by OnPageListener.onStateChange; they are compared with equals, so senders
     * must pass these exact strings.
     */
    public static final String FUNC_SLIDEBAR_SHOW = "slidebar";
    public static final String FUNC_FLIPPER_CLICK = "flipperclick";
    public static final String FUNC_BACK = "back";
    public static final String FUNC_BOOKMARK = "bookmark";
    public static final String FUNC_UPLOAD = "upload";

    /**
     * Closes the menus only if they are open, by reusing the flipper click toggle.
     */
    public static final String FUNC_FLIPPER_HIDDEN = "flipper_hidden";

    public DisplayManager(Context context)
    {
        super(context);
        factory = new ComponentFactory();
        // Clears the background drawable when this layout leaves its window; a null background, as
        // before init, is skipped.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener()
        {
            @Override
            public void onViewDetachedFromWindow(View v)
            {
                if (null != background)
                {
                    background.setBackground(null);
                }
            }

            @Override
            public void onViewAttachedToWindow(View v)
            {
            }
        });
    }

    /**
     * Each call to init_h or init_v runs init, which adds a fresh set of child views.
     */
    public void init_h(int themeStyle)
    {
        init(true, themeStyle);
    }

    public void init_v(int themeStyle)
    {
        init(false, themeStyle);
    }

    /**
     * Moves the shared adapter to the article and cell stored in IntentState, but only when
     * IntentState reports a page change and hasInvoke is false. The article is found by ID in the
     * vertical article list. If the ID is absent, or the cell index is out of range for the
     * matching page, the adapter's page index is left unchanged.
     */
    public void pretreat()
    {
        if (!IntentState.getInstance().pageChanged())
        {
            return;
        }
        if (!IntentState.getInstance().hasInvoke())
        {
            int pageIndex = -1;
            int cellIndex = IntentState.getInstance().getCellIndex();
            ArticlePageAdapter adapter = ArticlePageAdapter.getInstance();
            String articleID = IntentState.getInstance().getArticleID();
            ArrayList<ArticleModle> datas = adapter.getVArticleArr();
            // Linear search; the first matching ID wins, so duplicate IDs resolve to the lowest
            // index.
            for (int i = 0; i < datas.size(); i++)
            {
                String articleid = datas.get(i).getArticleID();
                if (articleID.contentEquals(articleid))
                {
                    pageIndex = i;
                    break;
                }
            }
            int ms = adapter.getVArticleArr().size();
            // The pre-decrement turns the size into the last valid index: with 5 articles, ms
            // becomes 4, so pageIndex 0 to 4 passes and -1 (not found) fails.
            if (pageIndex >= 0 && pageIndex <= --ms)
            {
                if (this.isHScreen)
                {
                    // Map the vertical article index to its horizontal page
                    int hPageIndex = adapter.getHPageIndex(pageIndex);
                    // Page data is built before its cell count is read, since the count comes from
                    // that data.
                    adapter.createHPageData(hPageIndex);
                    int cellCount = adapter.getHPageData(hPageIndex)
                            .getCellsCount_h();
                    // Same bound check for cells: with 3 cells, cellIndex 0 to 2 is accepted.
                    if (cellIndex >= 0 && cellIndex <= --cellCount)
                    {
                        adapter.setPageIndex(hPageIndex);
                        adapter.getHPageData(hPageIndex).setCellIndex(cellIndex);
                    }
                }
                else
                {
                    // In the vertical case the article index is used directly as the page index.
                    adapter.createVPageData(pageIndex);
                    int cs = adapter.getVPageData(pageIndex)
                            .getCellsCount_v();
                    if (cellIndex >= 0 && cellIndex <= --cs)
                    {
                        adapter.setPageIndex(pageIndex);
                        adapter.getVPageData(pageIndex).setCellIndex(cellIndex);
                    }
                }
            }
        }
    }

    private void init(boolean isHScreen, int themeStyle)
    {
        this.isHScreen = isHScreen;
        // pretreat runs before any component is created, so the adapter page index read at the end
        // of init already reflects the requested article.
        pretreat();
        Director director = new Director();
        // One listener instance is shared by every component created below.
        onPageListener = createOnPageListener();
        int width = ToolUtil.getInstance().getPageWidth();
        int height = ToolUtil.getInstance().getPageHeight();
        flipper = (FlipperInterface) factory.createNewFlipper(getContext(),
                ArticlePageAdapter.getInstance(), isHScreen, width, height,
                onPageListener);
        // The flipper is added first, so the later children are drawn above it.
        addView((View) flipper);
        // Both flash notices start hidden (GONE) and are aligned to opposite edges of the parent.
        leftCFlashNoticeView = director.createFlashNotice(getContext(), "left",
                isHScreen, View.GONE, ALIGN_PARENT_LEFT, this);
        addView(leftCFlashNoticeView);
        rightCFlashNoticeView = director.createFlashNotice(getContext(),
                "right", isHScreen, View.GONE, ALIGN_PARENT_RIGHT, this);
        addView(rightCFlashNoticeView);
        // CoverView's layout rules refer to the fixed ids 1000 to 1003. The slide and bookmark
        // lists are also given the navigation bar's id, so the bar must receive its id before
        // those lists are created.
        navigationBar = director.createNavigationBar(getContext(), isHScreen,
                View.GONE, onPageListener);
        ((View) navigationBar).setId(1000);
        addView((View) navigationBar);

        sliderMenu = director.createCSlideList(getContext(), this, isHScreen,
                View.GONE, ((View) navigationBar).getId(), onPageListener);
        ((View) sliderMenu).setId(1001);
        standardMenu = director.createLaunchMenu(getContext(), isHScreen,
                View.GONE, onPageListener);
        ((View) standardMenu).setId(1002);
        addView((View) standardMenu);
        bookmarkMenu = director.createCBookMarkList(getContext(), this,
                isHScreen, View.GONE, ((View) navigationBar).getId(),
                onPageListener);
        ((View) bookmarkMenu).setId(1003);

        background = factory.createFlipperBackgroundView(getContext(),
                isHScreen, themeStyle);
        // Inserted at index 0 so it is drawn beneath all other children.
        addView(background, 0);
        // Every component starts on the adapter's current page, which pretreat may just have
        // changed.
        int pageIndex = ArticlePageAdapter.getInstance().getPageIndex();
        navigationBar.setPagebyIndex(pageIndex);
        sliderMenu.setPagebyIndex(pageIndex);
        standardMenu.setPagebyIndex(pageIndex);
        bookmarkMenu.setPagebyIndex(pageIndex);
        leftCFlashNoticeView.setPagebyIndex(pageIndex);
        rightCFlashNoticeView.setPagebyIndex(pageIndex);
    }

    /**
     * Returns a new listener on each call; the one stored in onPageListener is the one the
     * components and CoverView use.
     */
    public OnPageListener createOnPageListener()
    {
        return new OnPageListener()
        {
            @Override
            public void onPageChange(View openSourceView, int pageIndex,
                                     int cellIndex)
            {
                // The source is matched by reference. Each branch updates every component except
                // the one that reported the change. An unrecognised source updates nothing but
                // still closes the menus below.
                if (openSourceView == flipper)
                {
                    navigationBar.setPagebyIndex(pageIndex);
                    sliderMenu.setPagebyIndex(pageIndex);
                    standardMenu.setPagebyIndex(pageIndex);
                    bookmarkMenu.setPagebyIndex(pageIndex);
                    leftCFlashNoticeView.setPagebyIndex(pageIndex);
                    rightCFlashNoticeView.setPagebyIndex(pageIndex);
                }
                else if (openSourceView == sliderMenu)
                {
                    navigationBar.setPagebyIndex(pageIndex);
                    // Jumps from the slide list and launch menu land on cell 0 of the page; only
                    // the bookmark list passes its own cell index.
                    flipper.setPagebyIndex(pageIndex, 0);
                    standardMenu.setPagebyIndex(pageIndex);
                    bookmarkMenu.setPagebyIndex(pageIndex);
                    leftCFlashNoticeView.setPagebyIndex(pageIndex);
                    rightCFlashNoticeView.setPagebyIndex(pageIndex);
                }
                else if (openSourceView == standardMenu)
                {
                    navigationBar.setPagebyIndex(pageIndex);
                    flipper.setPagebyIndex(pageIndex, 0);
                    sliderMenu.setPagebyIndex(pageIndex);
                    bookmarkMenu.setPagebyIndex(pageIndex);
                    leftCFlashNoticeView.setPagebyIndex(pageIndex);
                    rightCFlashNoticeView.setPagebyIndex(pageIndex);
                }
                else if (openSourceView == bookmarkMenu)
                {
                    navigationBar.setPagebyIndex(pageIndex);
                    flipper.setPagebyIndex(pageIndex, cellIndex);
                    sliderMenu.setPagebyIndex(pageIndex);
                    standardMenu.setPagebyIndex(pageIndex);
                    leftCFlashNoticeView.setPagebyIndex(pageIndex);
                    rightCFlashNoticeView.setPagebyIndex(pageIndex);
                }
                // Only the bars and menus are hidden; the flash notices are left as they are.
                processViewVisibility((View) navigationBar, View.GONE);
                processViewVisibility((View) sliderMenu, View.GONE);
                processViewVisibility((View) standardMenu, View.GONE);
                processViewVisibility((View) bookmarkMenu, View.GONE);
                FLAG_SHOW = false;
            }

            @Override
            public void onStateChange(String message)
            {
                // Finishing the hosting Activity requires the context to be an Activity; the menus
                // are then hidden.
                if (message.equals(FUNC_BACK))
                {
                    ((Activity) getContext()).finish();

                    processViewVisibility((View) sliderMenu, View.GONE);
                    processViewVisibility((View) standardMenu, View.GONE);
                    processViewVisibility((View) bookmarkMenu, View.GONE);
                    processViewVisibility(coverArea, View.GONE);
                }
                else if (message.equals(FUNC_SLIDEBAR_SHOW))
                {
                    // Shows the navigation bar and slide list together with the cover area, and
                    // hides the other menus.
                    processViewVisibility((View) navigationBar, View.VISIBLE);
                    processViewVisibility((View) sliderMenu, View.VISIBLE);
                    processViewVisibility((View) standardMenu, View.GONE);
                    processViewVisibility((View) bookmarkMenu, View.GONE);
                    processViewVisibility(coverArea, View.VISIBLE);
                }
                else if (message.equals(FUNC_UPLOAD))
                {
                    processViewVisibility((View) navigationBar, View.VISIBLE);
                    processViewVisibility((View) sliderMenu, View.GONE);
                    processViewVisibility((View) standardMenu, View.GONE);
                    processViewVisibility((View) bookmarkMenu, View.GONE);
                    processViewVisibility(coverArea, View.VISIBLE);
                    // Shares the article at the current page index, taken from the horizontal or
                    // vertical list to match the screen orientation.
                    int pageIndex = ArticlePageAdapter.getInstance().getPageIndex();
                    ArticleModle articleModle;
                    if (isHScreen)
                    {
                        articleModle = ArticlePageAdapter.getInstance()
                                .getHArticleArr().get(pageIndex);
                    }
                    else
                    {
                        articleModle = ArticlePageAdapter.getInstance()
                                .getVArticleArr().get(pageIndex);
                    }
                    ReaderConfig.getInstance().ShareTo(getContext(), articleModle);
                }
                else if (message.equals(FUNC_BOOKMARK))
                {
                    processViewVisibility((View) navigationBar, View.VISIBLE);
                    processViewVisibility((View) sliderMenu, View.GONE);
                    processViewVisibility((View) standardMenu, View.GONE);
                    processViewVisibility((View) bookmarkMenu, View.VISIBLE);
                    processViewVisibility(coverArea, View.VISIBLE);
                }
                else if (message.equals(FUNC_FLIPPER_CLICK))
                {
                    // An open overlay is closed entirely. A closed one opens the navigation bar
                    // and launch menu unless ReaderConfig hides them, while the slide and bookmark
                    // lists stay hidden.
                    if (FLAG_SHOW)
                    {
                        FLAG_SHOW = false;
                        processViewVisibility((View) navigationBar, View.GONE);
                        processViewVisibility((View) sliderMenu, View.GONE);
                        processViewVisibility((View) standardMenu, View.GONE);
                        processViewVisibility((View) bookmarkMenu, View.GONE);
                        processViewVisibility(coverArea, View.GONE);
                    }
                    else
                    {
                        FLAG_SHOW = true;
                        if (!ReaderConfig.getInstance().IsTopNavigationHidden)
                        {
                            processViewVisibility((View) navigationBar,
                                    View.VISIBLE);
                        }
                        processViewVisibility((View) sliderMenu, View.GONE);
                        if (!ReaderConfig.getInstance().IsHorizontalNavigationHidden)
                        {
                            processViewVisibility((View) standardMenu,
                                    View.VISIBLE);
                        }
                        processViewVisibility((View) bookmarkMenu, View.GONE);
                        processViewVisibility(coverArea, View.VISIBLE);
                    }
                }
                else if (message.equals(FUNC_FLIPPER_HIDDEN))
                {
                    if (FLAG_SHOW)
                    {
                        // FLAG_SHOW is true here, so this recursive call always takes the closing
                        // branch.
                        onStateChange(FUNC_FLIPPER_CLICK);
                    }
                }
            }

            // Null views are skipped, and a visibility that is already set is not set again.
            public void processViewVisibility(View view, int visibility)
            {
                if (null != view && view.getVisibility() != visibility)
                {
                    view.setVisibility(visibility);
                }
            }

            @Override
            public boolean isShowMenu()
            {
                return FLAG_SHOW;
            }

            @Override
            public void showFlashNotice(boolean isShow)
            {
                // Applies the same flag to both notices.
                leftCFlashNoticeView.displayControl(isShow);
                rightCFlashNoticeView.displayControl(isShow);
            }
        };
    }

    /**
     * Callback contract between DisplayManager and its components. Page changes carry the
     * reporting view so that view is not updated back, and state changes carry one of the FUNC_
     * messages.
     */
    public interface OnPageListener
    {
        public void onPageChange(View sourceView, int pageIndex, int cellIndex);

        public void onStateChange(String message);

        public boolean isShowMenu();

        public void showFlashNotice(boolean isShow);
    }

    /**
     * Touch-catching overlay placed between the navigation bar, launch menu, slide list and
     * bookmark list by layout rules on their fixed ids. Its constructor reads those fields, so it
     * must be built after init has assigned them.
     */
    class CoverView extends View
    {
        boolean isDownClickIsTrue = false;
        long downTime = 0;

        public CoverView(Context context)
        {
            super(context);
            setClickable(true);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.BELOW,
                    ((View) navigationBar).getId());
            layoutParams.addRule(RelativeLayout.ABOVE,
                    ((View) standardMenu).getId());
            layoutParams.addRule(RelativeLayout.RIGHT_OF,
                    ((View) sliderMenu).getId());
            layoutParams.addRule(RelativeLayout.LEFT_OF,
                    ((View) bookmarkMenu).getId());
            setLayoutParams(layoutParams);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            // A tap counts only if an up event follows a down within 200 ms with no cancel in
            // between. For example, a down at 1000 ms and an up at 1150 ms close the open menus,
            // while an up at 1250 ms does nothing.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                isDownClickIsTrue = true;
                downTime = System.currentTimeMillis();
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                long currentTime = System.currentTimeMillis();
                long runTime = currentTime - downTime;
                // Because of the FLAG_SHOW check, taps here only close the overlay and never open
                // it.
                if (isDownClickIsTrue && runTime < 200 && FLAG_SHOW)
                {
                    onPageListener.onStateChange(FUNC_FLIPPER_CLICK);
                }
                isDownClickIsTrue = false;
            }
            else if (event.getAction() == MotionEvent.ACTION_CANCEL)
            {
                isDownClickIsTrue = false;
            }
            // Defers to View handling, which consumes the touch because the view is clickable, so
            // the touch does not reach views beneath it.
            return super.onTouchEvent(event);
        }
    }
}
