/*
 * Turns one page of ArticlePageAdapter data into its content view inside a flipper item, with
 * separate paths for vertical (build_v) and horizontal (build_h) pages. ElementBuilderConfig
 * supplies the thumbnail URLs and the page frame, and ElementFactory adds the elements to the
 * parent. Each image is registered with ImageLoadingManager under its view's hash code before
 * ImageManager starts the load. A page with no usable thumbnail gets an information element
 * instead, and the loading listener is finished at once. Horizontal "standard" pages show two
 * half-width thumbnails side by side; any other page type shows a single cover.
 */
package eps.constructor;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import eps.adapter.AdapterConfiguration;
import eps.adapter.ImageLoadingManager;
import eps.component.flipper.FlipperItem;
import eps.component.flipper.TransactionProcessor;
import eps.element.CoverElement;
import eps.element.StandBookElement;

import imagemanager.ImageManager;

import java.util.ArrayList;

import modle.ArticleModle;
import modle.ArticlePageAdapter;

public class ElementBuilder
{
    private ElementBuilderConfig config;

    private ElementFactory factory;

    /**
     * Thumbnail index passed by the short build_v and build_h overloads when the caller gives
     * none.
     */
    private int UNVISIBLE_VALUE = -1;


    public ElementBuilder(Context ctx)
    {
        config = new ElementBuilderConfig();
        factory = new ElementFactory();
    }

    /************************************************************************
     * *********************************************************************** 核心
     * 内容（e）建立逻辑
     * ***********************************************************************
     ************************************************************************/
    /**
     * <p>
     * 为loadPageData的纵向方法，提供创建内容组件所使用的方法.<br>
     * </p>
     * 
     * @param ctx
     *            用于创建View、设置细节信息的上下文环境。
     * @param adapter
     *            页面数据。
     * @param parent
     *            父容器，用于容纳指定页面的内容。
     * @param index
     *            所加载页面的索引。
     * @param type
     *            所加载页面的类型，应该为thumb。
     */
    public void build_v(Context ctx, ArticlePageAdapter adapter, ViewGroup parent, int index, String type, AdapterConfiguration configuration)
    {
        // Delegates with UNVISIBLE_VALUE as the thumbnail type.
        build_v(ctx, adapter, parent, index, UNVISIBLE_VALUE, type, configuration);
    }

    /**
     * <p>
     * 为loadPageData的纵向方法，提供创建内容组件所使用的方法.<br>
     * </p>
     * 
     * @param ctx
     *            用于创建View、设置细节信息的上下文环境。
     * @param adapter
     *            页面数据。
     * @param parent
     *            父容器，用于容纳指定页面的内容。
     * @param index
     *            所加载页面的索引。
     * @param thumb_v_type
     *            所加载页面的缩略图类型。
     * @param type
     *            所加载页面的类型，应该为thumb。
     */
    public void build_v(Context ctx, ArticlePageAdapter adapter, ViewGroup parent, int index, int thumb_v_type, String type, AdapterConfiguration configuration)
    {

        // isSupport_v checks only the page's default vertical thumbnail, even when a thumbnail
        // type is given.
        if (!config.isSupport_v(adapter, index))
        {
            factory.createElement_Information(ctx, parent, false);
            // Finishing with null right away lets whoever waits on the loading listener carry on
            // even though no image will load.
            configuration.getLoadingThumblistener().finish(null);

        }
        else
        {
            // datas is { pageType, thumb }; index 1 is the URL.
            String[] datas = config.getThumbByType_v(adapter, type, index, thumb_v_type);

            String url = datas[1];

            FrameLayout.LayoutParams params = config.getLayoutParams_v(adapter, index);

            // The cover is given the page's own offsets and size from the vertical page data.
            CoverElement cover = factory.createElement_Cover(ctx, parent, params, url);

            ImageManager imm = ImageManager.from(ctx, configuration.getFangxiang());

            imm.removeImage(cover.getImage().hashCode());

            // parent is cast to FlipperItem, so build_v may only be called with a FlipperItem as
            // parent. The image view's hash code is the key shared by removeImage, addItem and the
            // view that displayImage loads into.
            ImageLoadingManager.getInstance().addItem(cover.getImage().hashCode(), (FlipperItem) parent, cover.hashCode(), configuration);

            // The load is requested at the page frame's width and height, with 0.3f as the last
            // argument for each image in this class.
            imm.displayImage(cover.getImage(), url, params.width, params.height,
                    0.3f);
        }

    }

    /****************************************************************************************
     ****************************************************************************************
     **************************************************** 横版
     ****************************************************************************************
     ****************************************************************************************/

    /**
     * <p>
     * 为loadPageData的横方法，提供创建内容组件所使用的方法.<br>
     * </p>
     * 
     * @param ctx
     *            用于创建View、设置细节信息的上下文环境。
     * @param adapter
     *            页面数据。
     * @param parent
     *            父容器，用于容纳指定页面的内容。
     * @param index
     *            所加载页面的索引。
     * @param type
     *            所加载页面的类型，应该为thumb。
     */
    public void build_h(Context ctx, ArticlePageAdapter adapter, ViewGroup parent, int index, String type, AdapterConfiguration configuration)
    {
        // Delegates with UNVISIBLE_VALUE as the thumbnail index.
        build_h(ctx, adapter, parent, index, UNVISIBLE_VALUE, type, configuration);
    }

    /**
     * <p>
     * 为loadPageData的横方法，提供创建内容组件所使用的方法.<br>
     * </p>
     * 
     * @param ctx
     *            用于创建View、设置细节信息的上下文环境。
     * @param adapter
     *            页面数据。
     * @param parent
     *            父容器，用于容纳指定页面的内容。
     * @param index
     *            所加载页面的索引。
     * @param thumb_h_index
     *            所加载页面的缩略图索引。
     * @param type
     *            所加载页面的类型，应该为thumb。
     */
    public void build_h(Context ctx, ArticlePageAdapter adapter, ViewGroup parent, int index, int thumb_h_index, String type, AdapterConfiguration configuration)
    {
        // For a "standard" page datas is { pageType, leftUrl, rightUrl }; otherwise it is {
        // pageType, url }.
        String[] datas = config.getThumbByType_h(adapter, type, index, thumb_h_index);

        /**************************************************** pageType == standard ****************************************************/

        if (datas[0].contentEquals("standard"))
        {

            // 横版，左右缩略图。
            String[] thumbs = new String[] { datas[1], datas[2] };

            boolean isNeedReload = false;

            // The page frame comes from the horizontal page data; the two thumbnails split its
            // width.
            FrameLayout.LayoutParams params = config.getLayoutParams_h(adapter, index); // 位置、宽高信息。

            // Each half is width / 2 rounded down, so a width of 1024 gives 512 and 512, and an
            // odd width of 1025 also gives 512 and 512.
            int left_width = params.width / 2;
            int left_height;
            int right_width = params.width / 2;
            int right_height;

            // Article ID 0 belongs to the left thumbnail and ID 1 to the right. Each one is mapped
            // back to its vertical page to read that page's real size.
            ArrayList<String> articleIDs = adapter.getHPageData(index).getArticleID_h_standard();

            /**
             * <p>
             * 为保持界面显示基本一致。<br>
             * 保证在所有情况下，以实际页面宽高绘制。<br>
             * </p>
             */
            if (thumbs[1] == null || thumbs[1].contentEquals(""))
            {
                // Only the left thumbnail exists. Its height keeps the vertical page's aspect
                // ratio at half width: a 768 x 1024 page and left_width 512 give 1024 * 512 / 768
                // = 682 after integer division. The right height is 0.
                ArticleModle v_articleModle_1 = adapter.getVPageData(adapter.getVPageIndexByArticleID(articleIDs.get(0)));

                int oriPageWidth = v_articleModle_1.getPageWidth_v();

                left_height = v_articleModle_1.getPageHeight_v() * left_width / oriPageWidth;

                right_height = 0;
            }
            else if (thumbs[0] == null || thumbs[0].contentEquals(""))
            {
                // Only the right thumbnail exists; its height is scaled the same way from the
                // second article's vertical page, and the left height is 0.
                ArticleModle v_articleModle_2 = adapter.getVPageData(adapter.getVPageIndexByArticleID(articleIDs.get(1)));

                int oriPageWidth = v_articleModle_2.getPageWidth_v();

                right_height = v_articleModle_2.getPageHeight_v() * right_width / oriPageWidth;

                left_height = 0;
            }
            else
            {
                // Both thumbnails exist, so each side is scaled from its own vertical page and the
                // right image is later registered under a separate configuration.
                isNeedReload = true;

                ArticleModle v_articleModle_1 = adapter.getVPageData(adapter.getVPageIndexByArticleID(articleIDs.get(0)));

                int oriPageWidth = v_articleModle_1.getPageWidth_v();

                left_height = v_articleModle_1.getPageHeight_v() * left_width / oriPageWidth;

                ArticleModle v_articleModle_2 = adapter.getVPageData(adapter.getVPageIndexByArticleID(articleIDs.get(1)));

                oriPageWidth = v_articleModle_2.getPageWidth_v();

                right_height = v_articleModle_2.getPageHeight_v() * right_width / oriPageWidth;
            }

            // The book receives the full frame plus each side's scaled size, so an empty side
            // still takes up its half.
            StandBookElement book = factory.createElement_StandBook(ctx, parent, thumbs, params, left_width, left_height, right_width, right_height);

            // The configuration's loading listener is replaced by one the book builds from the
            // current listener, so the registrations below that use configuration carry the book's
            // listener.
            configuration.setLoadingThumblistener(book.getCallbackListener(configuration.getLoadingThumblistener()));

            /** left */
            if (thumbs[0] != null && !thumbs[0].equals(""))
            {
                // Each side that has a URL has its item state set to false before loading starts.
                book.setLeftItemState(false);
                ImageManager imm = ImageManager.from(ctx, configuration.getFangxiang());

                imm.removeImage(book.getLeftItem().hashCode());
                ImageLoadingManager.getInstance().addItem(book.getLeftItem().hashCode(), (FlipperItem) parent, book.hashCode(), configuration);
                // The load is requested at half the frame width and the full frame height, not the
                // scaled left_height.
                imm.displayImage(book.getLeftItem(), thumbs[0], left_width, params.height, 0.3f);
            }

            /** right */
            if (thumbs[1] != null && !thumbs[1].equals(""))
            {
                book.setRightItemState(false);

                ImageManager imm = ImageManager.from(ctx, configuration.getFangxiang());

                imm.removeImage(book.getRightItem().hashCode());
                // When both sides load, the right image gets a cloned configuration with its own
                // LoadingThumbListener. That listener is also added to the clone's thumb manager,
                // so the right load reports apart from the left one, which uses the book's
                // listener.
                if (isNeedReload)
                {
                    AdapterConfiguration clone = configuration.clone();
                    TransactionProcessor.LoadingThumbListener lsn = new TransactionProcessor.LoadingThumbListener(clone.getThumbManager());
                    clone.setLoadingThumblistener(lsn);
                    clone.getThumbManager().add(lsn);

                    ImageLoadingManager.getInstance().addItem(book.getRightItem().hashCode(), (FlipperItem) parent, book.hashCode(), clone);
                }
                else
                {
                    ImageLoadingManager.getInstance().addItem(book.getRightItem().hashCode(), (FlipperItem) parent, book.hashCode(), configuration);
                }
                imm.displayImage(book.getRightItem(), thumbs[1], right_width, params.height, 0.3f);
            }
        }
        /**************************************************** pageType == invatative ****************************************************/
        else
        {
            // Any page type other than "standard" takes this branch. isSupport_invatative_h checks
            // only the default horizontal thumbnail, and with none the information element is
            // shown in horizontal mode.
            if (!config.isSupport_invatative_h(adapter, index))
            {
                factory.createElement_Information(ctx, parent, true);
                configuration.getLoadingThumblistener().finish(null);

            }
            else
            {
                // datas[1] is the URL chosen for thumb_h_index; the cover fills the horizontal
                // page frame the same way the vertical cover does.
                String url = datas[1];

                FrameLayout.LayoutParams params = config.getLayoutParams_h(adapter, index);

                CoverElement cover = factory.createElement_Cover(ctx, parent, params, url);

                ImageManager imm = ImageManager.from(ctx, configuration.getFangxiang());

                imm.removeImage(cover.getImage().hashCode());
                ImageLoadingManager.getInstance().addItem(cover.getImage().hashCode(), (FlipperItem) parent, cover.hashCode(), configuration);
                imm.displayImage(cover.getImage(), url, params.width, params.height, 0.3f);
            }

        }

    }

}
