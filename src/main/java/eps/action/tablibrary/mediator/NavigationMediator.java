/*
 * Builds a black top toolbar inside a NavigationFramework, with home and contents buttons on the
 * left, share and bookmark buttons on the right, and a single-line article title in between.
 * structure() is the entry point and must run after the configuration and framework are
 * registered, since every step reads mConfig and mFramework. The buttons are ImageObserver views
 * kept in the observers list, and each one tracks its own touch. A completed tap calls back into
 * onClickHandle, which highlights only the tapped button through the list and forwards a state
 * string to the page listener taken from the configuration.
 */
package eps.action.tablibrary.mediator;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.activity.R;

import config.ReaderConfig;

import eps.action.tablibrary.configuration.IConfigurationTemplate;
import eps.action.tablibrary.dataprovider.IDataProvider;
import eps.action.tablibrary.framework.NavigationFramework;
import eps.action.tablibrary.functionexecutor.IFunctionExecutor;
import eps.component.DisplayManager;

import java.util.ArrayList;
import java.util.Iterator;

import modle.ArticlePageAdapter;
import modle.GaTrackerReader;

import util.ToolUtil;

/**
 * 视图通用模块
 * 实现导航栏
 */
public class NavigationMediator extends MediatorImplementor<IConfigurationTemplate, NavigationFramework, IDataProvider, IFunctionExecutor> {

    /**
     * Sizes in dp for portrait. The landscape pair is 0.8 of each (54 × 0.8 = 43.2, 64 × 0.8 =
     * 51.2). The height pair sets both the bar height and each button's height.
     */
    private final float DEFAULT_WIDTH_V = 54f;
    private final float DEFAULT_HEIGHT_V = 64f;
    private final float DEFAULT_WIDTH_H = 43.2f;
    private final float DEFAULT_HEIGHT_H = 51.2f;

    /**
     * The three sections of the bar. buildFrame creates them and buildObservers fills them, so
     * buildFrame must run first.
     */
    private LinearLayout leftLayout, rightLayout, middleLayout;
    /**
     * onClickHandle compares these references by identity to choose the action for a tap.
     */
    private ImageObserver func_home, func_bookmark, func_share, func_slide;
    private TextView func_title;

    /**
     * Every button that takes part in highlighting. buildObservers adds the four built buttons,
     * and attach/detach can change the set at runtime.
     */
    private ArrayList<ImageObserver> observers = new ArrayList<ImageObserver>();

    public NavigationMediator() {

    }

    /**
     * 模块构建入口
     */
    @Override
    public void structure() {
        // The order matters. init sizes the bar, buildFrame makes the three sections, and
        // buildObservers fills them and creates func_title, which setPagebyIndex then writes.
        // Passing null to notifyHighLightHandle matches no button, so all buttons start
        // unhighlighted.
        mFramework.setAlpha(0.86f);
        init();
        buildFrame();
        buildObservers();
        notifyHighLightHandle(null);
        setPagebyIndex(ArticlePageAdapter.getInstance().getPageIndex());
    }

    /**
     * 基础容器配置:
     */
    public void init() {
        // The bar height is the portrait value unless the configuration reports landscape.
        int height = ToolUtil.dip2px(mConfig.getContext(), DEFAULT_HEIGHT_V);
        if (mConfig.isLandscapeIsTrue()) {
            height = ToolUtil.dip2px(mConfig.getContext(), DEFAULT_HEIGHT_H);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        mFramework.setLayoutParams(lp);

        mFramework.setBackgroundColor(Color.BLACK);
    }

    /**
     * ToolBar 结构
     */
    public void buildFrame() {
        leftLayout = new LinearLayout(mConfig.getContext());
        // Fixed ids let middleLayout be placed between the side sections with RIGHT_OF and LEFT_OF
        // rules. They only need to differ from the ids of the other children in this
        // RelativeLayout.
        leftLayout.setId(10000);
        leftLayout.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp1.addRule(RelativeLayout.CENTER_VERTICAL);
        mFramework.addView(leftLayout, lp1);

        rightLayout = new LinearLayout(mConfig.getContext());
        rightLayout.setId(10001);
        rightLayout.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        mFramework.addView(rightLayout, lp2);

        middleLayout = new LinearLayout(mConfig.getContext());
        middleLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp3.addRule(RelativeLayout.RIGHT_OF, leftLayout.getId());
        lp3.addRule(RelativeLayout.LEFT_OF, rightLayout.getId());
        // 50 dp on each side keeps the title clear of the button groups, and MATCH_PARENT makes it
        // fill what remains between them.
        lp3.leftMargin = ToolUtil.dip2px(mConfig.getContext(), 50);
        lp3.rightMargin = ToolUtil.dip2px(mConfig.getContext(), 50);

        mFramework.addView(middleLayout, lp3);
    }

    public void setPagebyIndex(int paramInt) {
        ArticlePageAdapter adapter = ArticlePageAdapter.getInstance();
        String localPageData;
        // Takes the title from the vertical page list in portrait and from the horizontal list in
        // landscape, using the same index for both. func_title must already exist, so this only
        // works after buildObservers.
        if (!mConfig.isLandscapeIsTrue())
            localPageData = adapter.getVPageData(paramInt).getArticleTitle();
        else
            localPageData = adapter.getHPageData(paramInt).getArticleTitle();

        func_title.setText(localPageData);
    }

    public void setVisibility(int paramInt) {
        // Only GONE has an effect here, and it returns all registered buttons to their
        // unhighlighted background. Other values are ignored, and this method does not change the
        // view's own visibility.
        if (paramInt == View.GONE)
            notifyReset();
    }

    /**
     * 具体子功能按钮
     */
    public void buildObservers() {
        // Button size follows the same portrait/landscape choice as the bar height in init.
        int w = ToolUtil.dip2px(mConfig.getContext(), DEFAULT_WIDTH_V);
        int h = ToolUtil.dip2px(mConfig.getContext(), DEFAULT_HEIGHT_V);

        if (mConfig.isLandscapeIsTrue()) {
            w = ToolUtil.dip2px(mConfig.getContext(), DEFAULT_WIDTH_H);
            h = ToolUtil.dip2px(mConfig.getContext(), DEFAULT_HEIGHT_H);
        }

        func_home = new ImageObserver(mConfig.getContext());
        func_home.initHightLight(R.drawable.btn_home_select, R.drawable.btn_home_noselect);
        func_home.setLayoutParams(new LayoutParams(w, h));
        func_home.setUnHightLight();

        func_slide = new ImageObserver(mConfig.getContext());
        // Buttons hidden by ReaderConfig are still created, added to their section and registered
        // as observers. GONE only keeps them from taking space or receiving touches.
        if (ReaderConfig.getInstance().IsVerticalNavigationHidden) {
            func_slide.setVisibility(View.GONE);
        }
        func_slide.initHightLight(R.drawable.btn_content_select, R.drawable.btn_content_noselect);
        func_slide.setLayoutParams(new LayoutParams(w, h));
        func_slide.setUnHightLight();

        leftLayout.addView(func_home);
        leftLayout.addView(func_slide);

        func_title = new TextView(mConfig.getContext());
        func_title.setTextColor(Color.WHITE);
        func_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        func_title.setGravity(Gravity.CENTER);
        func_title.setText("");
        func_title.setSingleLine(true);
        func_title.setEllipsize(TextUtils.TruncateAt.END);

        middleLayout.addView(func_title);

        func_share = new ImageObserver(mConfig.getContext());
        func_share.initHightLight(R.drawable.btn_share_select, R.drawable.btn_share_noselect);
        func_share.setUnHightLight();
        func_share.setLayoutParams(new LayoutParams(w, h));
        if (ReaderConfig.getInstance().IsShareButtonHidden) {
            func_share.setVisibility(View.GONE);
        }

        func_bookmark = new ImageObserver(mConfig.getContext());
        func_bookmark.initHightLight(R.drawable.btn_bookmark_select, R.drawable.btn_bookmark_noselect);
        func_bookmark.setUnHightLight();
        func_bookmark.setLayoutParams(new LayoutParams(w, h));
        if (ReaderConfig.getInstance().IsBookMarkButtonHidden) {
            func_bookmark.setVisibility(View.GONE);
        }

        rightLayout.addView(func_share);
        rightLayout.addView(func_bookmark);
        // Right padding is applied only for a positive value; zero or a negative value leaves the
        // section unpadded.
        if (ReaderConfig.getInstance().MenuPaddingRight > 0)
            rightLayout.setPadding(0, 0, ReaderConfig.getInstance().MenuPaddingRight, 0);

        // The list order is home, slide, share, bookmark, and notifications walk it in this order.
        observers.add(func_home);
        observers.add(func_slide);
        observers.add(func_share);
        observers.add(func_bookmark);
    }

    public void attach(ImageObserver paramFuncBitmapImageView) {
        observers.add(paramFuncBitmapImageView);
    }

    public void detach(ImageObserver paramFuncBitmapImageView) {
        observers.remove(paramFuncBitmapImageView);
    }

    /**
     * Highlights the given button and unhighlights every other registered one. With null, or a
     * button not in the list, all registered buttons end up unhighlighted.
     */
    public void notifyHighLightHandle(NavigationMediator.ImageObserver paramFuncBitmapImageView) {
        Iterator i = observers.iterator();
        while (true) {
            if (!i.hasNext())
                return;
            ImageObserver paramImageObserver = (ImageObserver) i.next();
            paramImageObserver.chechIsClick(paramFuncBitmapImageView);
        }
    }

    public void notifyReset() {
        Iterator i = observers.iterator();
        while (true) {
            if (!i.hasNext())
                return;
            ImageObserver paramImageObserver = (ImageObserver) i.next();
            paramImageObserver.setUnHightLight();
        }
    }

    /**
     * Runs after a completed tap on any ImageObserver. The tapped button becomes the only
     * highlighted one, and then its identity picks a state string for the page listener. Slide and
     * share also send a tracker event built from the tracker's current orientation, article and
     * page. A button attached later that is none of these four only changes highlighting.
     */
    public void onClickHandle(ImageObserver paramFuncBitmapImageView) {
        notifyHighLightHandle(paramFuncBitmapImageView);

        final DisplayManager.OnPageListener onPageListener = mConfig.getOnPageListener();
        if (paramFuncBitmapImageView == func_home) {
            onPageListener.onStateChange("back");
        } else if (paramFuncBitmapImageView == func_slide) {
            onPageListener.onStateChange("slidebar");
            GaTrackerReader.sendEvent("Top Navigation", "Appeared/" + GaTrackerReader.Orientation, GaTrackerReader.ArticleID + "/" + GaTrackerReader.PageNo);
        } else if (paramFuncBitmapImageView == func_share) {
            onPageListener.onStateChange("upload");
            GaTrackerReader.sendEvent("Share", "Option Selected/" + GaTrackerReader.Orientation, GaTrackerReader.BookLabel2 + GaTrackerReader.ArticleID + "/" + GaTrackerReader.PageNo);
        } else if (paramFuncBitmapImageView == func_bookmark) {
            onPageListener.onStateChange("bookmark");
        }
    }

    /**
     * An image button that draws its state with two background resources and reports completed
     * taps to the enclosing mediator. As an inner class it can call onClickHandle directly.
     */
    public class ImageObserver extends ImageView {

        /**
         * True when there is no pending press. ACTION_DOWN clears it, and a drag past the limit, a
         * cancel or the release sets it again.
         */
        private boolean FLAG_RESET = true;
        private float downX, downY;
        private int limitGap;
        private int hightLight, unHightLight;

        public ImageObserver(Context context) {
            super(context);
            // A press stays a tap until the finger moves more than twice the system touch slop.
            // For a slop of 8 px the limit is 16 px.
            limitGap = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        }

        /**
         * Must run before either highlight setter. Until then both resource ids are 0, and
         * setBackgroundResource(0) removes the background.
         */
        public void initHightLight(int paramInt1, int paramInt2) {
            hightLight = paramInt1;
            unHightLight = paramInt2;
        }

        public void setHightLight() {
            setBackgroundResource(hightLight);
        }

        public void setUnHightLight() {
            setBackgroundResource(unHightLight);
        }

        /**
         * Always returns true, so after consuming DOWN this view keeps receiving MOVE and UP for
         * the gesture.
         */
        @Override
        public boolean onTouchEvent(MotionEvent paramMotionEvent) {
            if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                downX = paramMotionEvent.getX();
                downY = paramMotionEvent.getY();
                FLAG_RESET = false;
                setHightLight();
            } else if (paramMotionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // Moving past the limit once drops the highlight and marks the press as abandoned.
                // Coming back inside the limit does not restore it, so the release will not count
                // as a tap.
                if (!FLAG_RESET && isInVisibleArea(paramMotionEvent.getX(), paramMotionEvent.getY())) {
                    setUnHightLight();
                    FLAG_RESET = true;
                }
            } else if (paramMotionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                setUnHightLight();
                FLAG_RESET = true;
            } else if (paramMotionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Only a press that was never abandoned becomes a tap. onClickHandle then
                // reapplies highlighting across the whole list, leaving this button highlighted.
                if (!FLAG_RESET) {
                    setHightLight();
                    onClickHandle(this);
                } else {
                    setUnHightLight();
                }
                FLAG_RESET = true;
            }
            return true;
        }

        public boolean isInVisibleArea(float X, float Y) {
            // Compares the straight-line distance from the down point with limitGap. Example with
            // limitGap 16: a move of (10, 13) gives sqrt(100 + 169) ≈ 16.4, which is past the
            // limit, so the method returns true, meaning the finger has left the tap area.
            double nowDistance = Math.sqrt((float) Math.pow((X - downX), 2) + (float) Math.pow((Y - downY), 2));
            if (nowDistance > limitGap) {
                return true;
            } else {
                return false;
            }
        }

        public void chechIsClick(NavigationMediator.ImageObserver paramFuncBitmapImageView) {
            // The comparison is by reference, so only the exact instance passed in is highlighted.
            if (paramFuncBitmapImageView == this) {
                setHightLight();
            } else {
                setUnHightLight();
            }
        }

    }
}
