/*
 * Horizontal thumbnail strip: a LinearLayout that fills itself with one HListView and routes item
 * clicks to the mediator. bind must precede structure. As in the bookmark panel, setVisibility
 * turns VISIBLE into INVISIBLE and showList reveals the strip. calculateItemLengthOnVisible fills
 * HListView's length list with one pixel width per item, including margins. In landscape it works
 * from the horizontal article list by item view type; in portrait it uses the vertical article
 * list. Selection and centering calls are passed straight to the HListView.
 */
package eps.action.tablibrary.framework;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.activity.R;

import eps.action.tablibrary.framework.customview.HListView;
import eps.action.tablibrary.mediator.IMediator;
import eps.action.tablibrary.mediator.LaunchMediator;
import eps.component.DisplayManager;

import java.util.ArrayList;

import modle.ArticleModle;
import modle.ArticlePageAdapter;

import util.ToolUtil;

public class LaunchFramework extends LinearLayout implements IFramework, CListViewInterface {

    public HListView hListView;
    public boolean FUNCTIONLOADING = true;
    private LaunchMediator mediator;
    /**
     * Set on detach and cleared on attach, and exposed through isOnDetachedFromWindow to callers
     * outside this class.
     */
    private boolean onDetachedFromWindow = false;

    public LaunchFramework(Context context) {
        super(context);
    }

    @Override
    public void bind(IMediator ce) {
        this.mediator = (LaunchMediator) ce;
    }

    @Override
    public void structure() {
        hListView = new HListView(getContext(), null);
        hListView.setWillNotDraw(false);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        hListView.setLayoutParams(layoutParams);
        hListView.setOnItemClickListener(mediator.createItemCLickListener());
        addView(hListView);

        mediator.structure();

        setVisibility(mediator.getConfiguration().getVisibility());

    }

    @Override
    public void setPagebyIndex(int currentPageIndex) {
        mediator.setPagebyIndex(currentPageIndex);
    }

    /**
     * 设置可见属性,可见时先设为不可见,由showList显示
     */
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            visibility = View.INVISIBLE;
        }
        // The mediator receives the adjusted value, so it sees INVISIBLE instead of VISIBLE.
        mediator.setVisibility(visibility);
        super.setVisibility(visibility);
    }

    /**
     * 预设后显示
     */
    public void showList() {
        super.setVisibility(View.VISIBLE);
    }

    public void centerViewBySelectIndex_system(int select) {

        hListView.centerViewBySelectIndex_system(select);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDetachedFromWindow = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onDetachedFromWindow = false;
    }

    public void centerViewBySelectIndex_custom(int select) {
        hListView.centerViewBySelectIndex_custom(select);
    }

    /**
     * 项宽度计算
     */
    public boolean calculateItemLengthOnVisible() {
        ArticlePageAdapter pageAdapter = ArticlePageAdapter.getInstance();
        // Returns false without touching the length list when there is no page adapter instance.
        if (pageAdapter == null) {
            return false;
        }
        /**
         * 根据图片宽度和高度,算出他UI占用情况<br>
         * 同样图片间距得加上
         */
        if (hListView.getLengthCollect() == null) {
            hListView.setLengthCollect(new ArrayList<Integer>());
        } else {
            hListView.getLengthCollect().clear();
        }
        if (mediator.getConfiguration().isLandscapeIsTrue()) {

            float blyt_width = this.getContext().getResources().getDimension(R.dimen.dim_verticallaunch_img_width_h);
            int blyt_height = (int) this.getContext().getResources().getDimension(R.dimen.dim_verticallaunch_img_height_h);

            // Margin on both sides: at a density of 2, 10 dp gives 20 px, so each item adds 40 px.
            int margin_width = ToolUtil.dip2px(getContext(), 10) * 2; // 间隔宽度
            for (int i = 0; i < pageAdapter.getHArticleArr().size(); i++) {
                int itemViewType = mediator.getItemViewType(i);
                // Type 1 is a single horizontal page scaled to the item height. Example: a
                // 1024x768 page at height 300 gives 1024*300/768 = 400, plus a 40 px margin, for
                // 440.
                if (itemViewType == 1) {
                    ArticleModle articleModle_temp = pageAdapter.getHArticleArr().get(i);
                    int width_temp = (articleModle_temp.getPageWidth_h() * blyt_height) / (articleModle_temp.getPageHeight_h());
                    hListView.getLengthCollect().add(width_temp + margin_width);
                    continue;
                }
                // Type 2 takes its widths from the vertical pages named by the article's standard
                // ID list, each scaled to the item height. With an empty second ID, the left page
                // width is counted twice. Example: a 600x800 page at height 300 gives 225, so 450
                // before the margin.
                if (itemViewType == 2) {
                    int width_temp_index = 0;
                    ArrayList<String> articleID_array = pageAdapter.getHArticleArr().get(i).getArticleID_h_standard();
                    if (articleID_array.size() == 2) {
                        if (articleID_array.get(1) == null || articleID_array.get(1).contentEquals("")) {
                            ArticleModle articleModle_left = pageAdapter
                                    .getVPageData(pageAdapter.getVPageIndexByArticleID(articleID_array.get(0)));
                            int width_temp = (articleModle_left.getPageWidth_v() * blyt_height) / (articleModle_left.getPageHeight_v());
                            width_temp_index = width_temp + width_temp;
                        } else {
                            ArticleModle articleModle_right = pageAdapter.getVPageData(pageAdapter
                                    .getVPageIndexByArticleID(articleID_array.get(1)));
                            int width_temp = (articleModle_right.getPageWidth_v() * blyt_height)
                                    / (articleModle_right.getPageHeight_v());
                            width_temp_index = width_temp + width_temp;
                        }

                    } else {
                        ArticleModle articleModle_left = pageAdapter.getVPageData(pageAdapter.getVPageIndexByArticleID(articleID_array.get(0)));
                        int width_temp_left = (articleModle_left.getPageWidth_v() * blyt_height)
                                / (articleModle_left.getPageHeight_v());
                        ArticleModle articleModle_right = pageAdapter.getVPageData(pageAdapter.getVPageIndexByArticleID(articleID_array
                                .get(1)));
                        int width_temp_right = (articleModle_right.getPageWidth_v() * blyt_height)
                                / (articleModle_right.getPageHeight_v());
                        width_temp_index = width_temp_left + width_temp_right;
                    }
                    hListView.getLengthCollect().add(width_temp_index + margin_width);
                    continue;
                }
                // Other types get 0 so that list indices stay aligned with the article indices.
                hListView.getLengthCollect().add(0);
            }
        } else {
            // 竖屏
            int margin_width = ToolUtil.dip2px(getContext(), 10) * 2; // 间隔宽度
            // Portrait example: a 768x1024 page at a height of 400 gives 300, plus the margin.
            int blyt_height = (int) this.getContext().getResources().getDimension(R.dimen.dim_verticallaunch_blyt_height);
            for (int i = 0; i < ArticlePageAdapter.getInstance().getVArticleArr().size(); i++) {
                ArticleModle articleModle = ArticlePageAdapter.getInstance().getVArticleArr().get(i);
                int width_temp = (articleModle.getPageWidth_v() * blyt_height) / (articleModle.getPageHeight_v());
                // 宽高+间隔
                hListView.getLengthCollect().add(width_temp + margin_width);
            }
        }
        // True means the length list was rebuilt for the current orientation.
        return true;
    }

    public int getSelectIndex() {
        return hListView.getSelectIndex();
    }

    public void setSelectIndex(int selectIndex) {
        this.hListView.setSelectIndex(selectIndex);
    }

    public boolean isOnDetachedFromWindow() {
        return onDetachedFromWindow;
    }

    public void setOnDetachedFromWindow(boolean onDetachedFromWindow) {
        this.onDetachedFromWindow = onDetachedFromWindow;
    }

    public HListView gethListView() {
        return hListView;
    }

    public void sethListView(HListView hListView) {
        this.hListView = hListView;
    }

    @Override
    public void setOnPageSelectListener(DisplayManager.OnPageListener ops) {
    }

}
