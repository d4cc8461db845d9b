/*
 * Floating notice button: a frame sized to one 45 dp square ImageView whose click handler comes
 * from the mediator. bind must come before structure, which uses the mediator for the click
 * listener and configuration. structure also passes the current page index to the mediator and
 * applies the configured visibility directly, since this class has no deferred-show override.
 * displayControl and setPagebyIndex only forward to the mediator.
 */
package eps.action.tablibrary.framework;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import config.ReaderConfig;

import eps.action.tablibrary.mediator.FlashNoticeMediator;
import eps.action.tablibrary.mediator.IMediator;
import eps.component.DisplayManager;

import modle.ArticlePageAdapter;

import util.ToolUtil;

public class FlashNoticeFramework extends LinearLayout implements IFramework, CListViewInterface {

    private ImageView imageView;
    private FlashNoticeMediator mediator;

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public FlashNoticeFramework(Context context) {
        super(context);
    }

    /**
     * 切换Mediator--传递切换状态
     * 
     * @param show
     */
    public void displayControl(boolean show) {
        // Forwards the show or hide request to the mediator without changing this view itself.
        mediator.displayControl(show);
    }

    @Override
    public void bind(IMediator ce) {
        this.mediator = (FlashNoticeMediator) ce;
    }

    @Override
    public void structure() {

        imageView = new ImageView(getContext());
        imageView.setOnClickListener(mediator.createOnClickListener());
        imageView.setBackgroundResource(ReaderConfig.getInstance().EffectWeblinksIcon_1);
        int width_imageview = ToolUtil.dip2px(getContext(), 45);
        int height_imageview = ToolUtil.dip2px(getContext(), 45);
        LayoutParams layoutParams = new LinearLayout.LayoutParams(width_imageview, height_imageview);

        addView(imageView, layoutParams);

        setBackgroundResource(ReaderConfig.getInstance().EffectWeblinksIcon_2);

        // The current page index is read before the mediator is structured and applied right
        // after, so the mediator starts on the reader's current page.
        int currPageIndex = ArticlePageAdapter.getInstance().getPageIndex();
        mediator.structure();
        mediator.setPagebyIndex(currPageIndex);
        setVisibility(mediator.getConfiguration().getVisibility());
        // The view must already have layout params, set when it was added to a parent, otherwise
        // this throws. The frame is then sized to exactly the 45 dp icon.
        getLayoutParams().width = width_imageview;
        getLayoutParams().height = height_imageview;
    }

    @Override
    public void setPagebyIndex(int index) {
        mediator.setPagebyIndex(index);
    }

    @Override
    public void setOnPageSelectListener(DisplayManager.OnPageListener ops) {
    }
}
