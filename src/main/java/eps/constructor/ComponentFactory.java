/*
 * Builds the reader's top-level views. It creates the page flipper with an effect and adapter
 * chosen by the fangxiang_h orientation flag, and bookmark category layouts with their callbacks
 * attached. It also inflates the flipper background with its header, footer and side panels, and
 * adds a WeblinkView of shortcut links to a parent. The effect backgrounds, for both the flipper
 * and the background view, come from the shared ReaderConfig singleton.
 */
package eps.constructor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.activity.R;

import config.ReaderConfig;

import eps.action.tablibrary.framework.WeblinkView;
import eps.adapter.AdapterInterface;
import eps.adapter.HorizontalFlipperAdapter;
import eps.adapter.VerticalFlipperAdapter;
import eps.component.BookMarkCategoryLayout;
import eps.component.DisplayManager;
import eps.component.flipper.FlipperView;

import java.util.ArrayList;

import modle.ArticleModle;
import modle.ArticlePageAdapter;

import org.json.JSONObject;

public class ComponentFactory
{

    /**
     * fangxiang_h false picks the vertical effect and a VerticalFlipperAdapter; true picks the
     * horizontal ones. The same flag is also handed to FlipperView, so the adapter, the effect and
     * the flipper always agree on orientation.
     */
    public FlipperView createNewFlipper(Context context, ArticlePageAdapter pageAdapter,
            boolean fangxiang_h, int pageWidth, int pageHeight,
            DisplayManager.OnPageListener onSelectListener)
    {
        int effect;

        AdapterInterface adapterInter;

        if (fangxiang_h == false)
        {
            effect = ReaderConfig.getInstance().EffectBg_V;

            adapterInter = new VerticalFlipperAdapter(context, pageAdapter);

        }
        else
        {
            effect = ReaderConfig.getInstance().EffectBg_H;

            adapterInter = new HorizontalFlipperAdapter(context, pageAdapter);
        }

        FlipperView flipper = new FlipperView(context, adapterInter,
                pageWidth, pageHeight, effect, fangxiang_h);

        // init runs before the page listener is attached, so the caller receives a flipper that is
        // already initialised and wired.
        flipper.init();
        flipper.setOnPageSelectListener(onSelectListener);

        return flipper;
    }

    /**
     * This overload places the bookmark category by a chapter index; the next one takes a
     * chapter-level model instead. Both attach the callback before returning.
     */
    public BookMarkCategoryLayout createBookMarkCategory(
            Context context,
            ViewGroup parent,
            ArticleModle modle_articleLevel,
            int articleChapterIndex,
            BookMarkCategoryLayout.BookMarkCallback bookmarkCallback)
    {
        BookMarkCategoryLayout bookMarkCategoryLayout = new BookMarkCategoryLayout(
                context, parent, modle_articleLevel,
                articleChapterIndex);

        bookMarkCategoryLayout.setBookMarkCallback(bookmarkCallback);

        return bookMarkCategoryLayout;
    }

    public BookMarkCategoryLayout createBookMarkCategory(
            Context context,
            ViewGroup parent,
            ArticleModle modle_articleLevel,
            ArticleModle modle_chapterLevel,
            BookMarkCategoryLayout.BookMarkCallback bookmarkCallback

    )
    {
        BookMarkCategoryLayout bookMarkCategoryLayout = new BookMarkCategoryLayout(
                context, parent, modle_articleLevel, modle_chapterLevel);

        bookMarkCategoryLayout.setBookMarkCallback(bookmarkCallback);

        return bookMarkCategoryLayout;
    }

    /**
     * Builds the background shown behind the flipper from one of two orientation layouts. The
     * header and footer match the bar height and take the top-offset bar colour.
     */
    public View createFlipperBackgroundView(Context context,
            boolean fangxiang_h, int barHeight)
    {
        ReaderConfig config = ReaderConfig.getInstance();

        View bgParent;

        if (fangxiang_h)
        {
            bgParent = View.inflate(context, R.layout.layout_home_bg_h, null);

        }
        else
        {
            bgParent = View
                    .inflate(context, R.layout.layout_home_bg_v, null);

        }

        // set header
        View header = bgParent.findViewById(R.id.layout_home_bg_llyt_header);

        // The header's existing params are cast to RelativeLayout.LayoutParams, so the inflated
        // layout must hold it in a RelativeLayout. The view is not attached yet, so editing the
        // params in place is picked up at its first layout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header
                .getLayoutParams();
        // One pixel is added to the bar height, so a barHeight of 48 gives a 49-pixel header; the
        // footer below gets the same.
        params.height = barHeight + 1;
        header.setBackgroundColor(config.EffectBgTopOffestBarColor);

        // set footer
        View footer = bgParent.findViewById(R.id.layout_home_bg_llyt_footer);

        params = (RelativeLayout.LayoutParams) footer.getLayoutParams();
        params.height = barHeight + 1;
        footer.setBackgroundColor(config.EffectBgTopOffestBarColor);

        // In landscape only the left and right panels carry the horizontal effect background; in
        // portrait the whole root carries the vertical one.
        if (fangxiang_h)
        {
            // left & right
            View left = bgParent.findViewById(R.id.layout_home_bg_llyt_left);
            View right = bgParent.findViewById(R.id.layout_home_bg_llyt_right);

            left.setBackgroundResource(config.EffectBg_H);
            right.setBackgroundResource(config.EffectBg_H);
        }
        else
        {
            // vertical
            bgParent.setBackgroundResource(config.EffectBg_V);
        }

        // The root was inflated with a null parent and so has no layout params of its own; this
        // makes it fill a RelativeLayout container.
        bgParent.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        return bgParent;

    }

    /**
     * The WeblinkView is initialised and filled with the JSON entries before it is added, so it
     * joins the parent with its content already set.
     */
    public void createShortCutView(Context context, ViewGroup parent, ArrayList<JSONObject> array, String basePath, boolean fangxiang_h)
    {
        WeblinkView link = new WeblinkView(context, basePath, fangxiang_h);
        link.init();
        link.processData(array);
        parent.addView(link);
    }

}
