/*
 * Bookmark panel: a vertical LinearLayout that holds a VListView and, after each refresh, a header
 * row with an "Add" button above it. bind must come before structure and refreshProperty, since
 * both use the mediator. refreshProperty rebuilds the header and adapter, and after 50 ms scrolls
 * the current page's row to the middle of the list. For the show-view type, it calls showList 50
 * ms after that. The overridden setVisibility turns VISIBLE into INVISIBLE, so the panel only
 * appears through showList. The panel also tracks the one bookmark item slid open and collapses it
 * when another opens.
 */
package eps.action.tablibrary.framework;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import config.ReaderConfig;

import eps.action.tablibrary.framework.customview.SysBookMarkListItem;
import eps.action.tablibrary.framework.customview.VListView;
import eps.action.tablibrary.mediator.BMMediator;
import eps.action.tablibrary.mediator.IMediator;
import eps.component.DisplayManager;

import modle.ArticlePageAdapter;

import util.ToolUtil;

public class BMFramework extends LinearLayout implements IFramework, CListViewInterface,
        SysBookMarkListItem.OnSlideListener {

    private VListView listView;
    private FuncView headComp;
    private BMMediator mediator;
    /**
     * With REFRESHPROPERTY, refreshProperty stops after repositioning; with SHOWVIEW it also makes
     * the panel visible.
     */
    public final static int BOOKMARK_TYPE_REFRESHPROPERTY = 1;
    public final static int BOOKMARK_TYPE_SHOWVIEW = 2;
    /**
     * Set on detach and cleared on attach. The delayed repositioning checks it so it does not act
     * after detach.
     */
    private boolean onDetachedFromWindow = false;

    public BMFramework(Context context) {
        super(context);
    }

    @Override
    public void bind(IMediator ce) {
        this.mediator = (BMMediator) ce;
    }

    @Override
    public void structure() {

        // structure dereferences the mediator, so bind must have been called first.
        listView = new VListView(mediator.getConfiguration().getContext());
        listView.setLandscapeIsTrue(mediator.getConfiguration().isLandscapeIsTrue());
        ViewGroup.LayoutParams layoutParams = mediator.getConfiguration().getLayoutParams();
        addView(listView, layoutParams);
        mediator.structure();

        setOrientation(LinearLayout.VERTICAL);

        // Uses the same unselected color as the article menu rows.
        setBackgroundColor(ReaderConfig.getInstance().EffectMenuItemUnSelectColor);

        // This goes through the override below, so a configured VISIBLE leaves the panel INVISIBLE
        // until showList.
        setVisibility(mediator.getConfiguration().getVisibility());

    }
    
    @Override
    public void onSlide(View view, int status) {
        // When a different item reports a slide, the previously opened item is collapsed first.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }
        
        // 2: 已滑开
        if (status == 2) {
            // Only status 2 updates the reference; other statuses leave it unchanged.
            mLastSlideViewWithStatusOn = (SysBookMarkListItem) view;
        }
    }
    
    /**
     * The one item currently slid open, or null when none is open.
     */
    private SysBookMarkListItem mLastSlideViewWithStatusOn;

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDetachedFromWindow = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onDetachedFromWindow = false;
    }

    /**
     * 更新布局,需要数据完整
     */
    public void refreshProperty(int type) {
    	// The open item is reset before its adapter is replaced.
    	if(mLastSlideViewWithStatusOn != null) {
    		mLastSlideViewWithStatusOn.resetLocation();
    		mLastSlideViewWithStatusOn = null;
    	}
        listView.setAdapter(null);
        removeView(headComp);
        // Each refresh creates a new header at index 0, above the list, and init hides its Add
        // button.
        headComp = new FuncView(getContext());
        addView(headComp, 0);
        headComp.init();

        // A new adapter is created on each refresh and bound before the item lengths are
        // recalculated.
        final BaseAdapter adapter = mediator.createAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.calculateItemLengthOnVisible();
        mediator.bookMarkExistIsTrue(ArticlePageAdapter.getInstance().getPageIndex());

        // 定位到当前位置
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // An exception from setPagebyIndex is printed and does not stop the centering step
                // below.
                try {
                    ArticlePageAdapter adapter_1 = ArticlePageAdapter.getInstance();
                    if (adapter_1 == null || onDetachedFromWindow == true) {
                        return;
                    }
                    int pageIndex = adapter_1.getPageIndex();
                    BMFramework.this.setPagebyIndex(pageIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Centering runs only for a selection from 1 to count-1, so row 0 is left where it
                // is. Example: a list height of 900 and a row height of 150 give a top offset of
                // (900-150)/2 = 375.
                if (adapter.getCount() > 0 && listView.getSelect() > 0 && listView.getSelect() <= adapter.getCount() - 1) {
                    // A new row is built with no convertView only to measure its height.
                    View view = adapter.getView(listView.getSelect(), null, null);
                    listView.measureView_vertical(view);
                    int h_ph = view.getMeasuredHeight();
                    int center_ph = (listView.getHeight() - h_ph) / 2;
                    listView.setSelectionFromTop(listView.getSelect(), center_ph);
                }

                // Returns after repositioning, so only the show-view type calls showList.
                if (type == BOOKMARK_TYPE_REFRESHPROPERTY) {
                    return;
                }

                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        BMFramework.this.showList();

                    }
                }, 50);

            }
        }, 50);
    }

    /**
     * 设置可见属性,可见时先设为不可见,由showList显示
     */
    public void setVisibility(int visibility) {
        // The mediator is told the adjusted value, so it also sees INVISIBLE rather than VISIBLE.
        if (visibility == View.VISIBLE) {
            visibility = View.INVISIBLE;
        }
        mediator.visibilityHandle(visibility);
        super.setVisibility(visibility);
    }

    /**
     * 预设后显示
     */
    public void showList() {
        // Calls the superclass directly, so the override's adjustment and the mediator notice are
        // both skipped.
        super.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPagebyIndex(int index) {
        mediator.setPagebyIndex(index);
    }

    public FuncView getHeadComp() {
        return headComp;
    }

    public void setHeadComp(FuncView headComp) {
        this.headComp = headComp;
    }

    public VListView getListView() {
        return listView;
    }

    /**
     * Header row with the Add button. Its click listener comes from the outer panel's mediator, so
     * the row can only be built after bind.
     */
    public class FuncView extends LinearLayout {

        TextView delBut;

        public TextView getAddBut() {
            return addBut;
        }

        public void setAddBut(TextView addBut) {
            this.addBut = addBut;
        }

        TextView addBut;

        public FuncView(Context context) {
            super(context);

            // Padding is 11 dp horizontally and 5 dp vertically for the row, and 16 dp by 7 dp
            // inside the button.
            ToolUtil.getInstance();
            int padding_h = ToolUtil.dip2px(getContext(), 11);
            int padding_v = ToolUtil.dip2px(getContext(), 5);
            this.setPadding(padding_h, padding_v, padding_h, padding_v);

            this.setGravity(Gravity.CENTER_VERTICAL);

            addBut = new TextView(context);
            addBut.setTextColor(Color.WHITE);
            addBut.setBackgroundColor(-1358954496);
            padding_h = ToolUtil.dip2px(getContext(), 16);
            padding_v = ToolUtil.dip2px(getContext(), 7);
            addBut.setPadding(padding_h, padding_v, padding_h, padding_v);
            addBut.setText("Add");
            addBut.setOnClickListener(mediator.createOnBookMarkAddListener());
            addView(addBut);
            this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }

        public void init() {
            addBut.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Page-select listeners are ignored by this panel.
     */
    @Override
    public void setOnPageSelectListener(DisplayManager.OnPageListener listener) {
    }
}
