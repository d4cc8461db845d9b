/*
 * Reads thumbnail URLs and page frames from ArticlePageAdapter for ElementBuilder. The isSupport
 * methods report whether a page has a non-null, non-empty thumbnail. getThumbByType_v and
 * getThumbByType_h pack the page type and its URLs into an array, and getLayoutParams_v and
 * getLayoutParams_h turn a page's size and offsets into FrameLayout params. Each call reads fresh
 * data from the adapter; the class holds no state.
 */
package eps.constructor;

import android.widget.FrameLayout;

import java.util.ArrayList;

import modle.ArticleModle;
import modle.ArticlePageAdapter;

public class ElementBuilderConfig
{

    /**
     * True only when the vertical page's default thumbnail is non-null and non-empty.
     */
    public boolean isSupport_v(ArticlePageAdapter adapter, int index)
    {
        String thumb = adapter.getVPageData(index).getThumb_v();

        return thumb != null && !thumb.contentEquals("");
    }

    /**
     * <p>
     * 判断非图书导览页是否有横版缩略图。<br>
     * </p>
     * 
     * @param adapter
     * @param index
     * @return 有，返回true，否则为false。
     */
    public boolean isSupport_invatative_h(ArticlePageAdapter adapter, int index)
    {
        // Same test as isSupport_v, applied to the horizontal page's default thumbnail.
        boolean ret = false;

        String url = adapter.getHPageData(index).getThumb_h();

        ret = ((url != null && !url.contentEquals("")));

        return ret;
    }

    public boolean isSupport_standbook_h(ArticlePageAdapter adapter, int index)
    {

        boolean ret = false;

        ArrayList<String> urls = adapter.getHPageData(index).getThumb_h_standard();

        // An empty list means no thumbnails. A non-empty list must hold at least two entries,
        // because the left and right URLs are read from positions 0 and 1.
        if (urls.size() == 0)
            return ret;

        String lurl = urls.get(0);
        String rurl = urls.get(1);

        final boolean leftOK = (lurl != null) && !lurl.contentEquals("");
        final boolean rightOK = (rurl != null) && !rurl.contentEquals("");

        // Either side being usable is enough, so a book with only a right thumbnail still counts
        // as supported.
        ret = leftOK || rightOK; // 有任一都行

        return ret;
    }

    /**
     * 
     * @param adapter
     * @param type
     *            目前需要的type类型只有thumb。
     * @return { pageType, thumb }
     */
    public String[] getThumbByType_v(ArticlePageAdapter adapter, String type, int index, int thumb_v_type)
    {
        // Both fields start empty, so a type other than "thumb" returns { "", "" }.
        String pageType = "";
        String thumb = "";

        if (type.contentEquals("thumb"))
        {
            pageType = adapter.getVPageData(index).getPageType();

            // A "standard" vertical page ignores thumb_v_type and uses its default thumbnail;
            // other types pick one by that index.
            if (pageType.contentEquals("standard"))
            {
                thumb = adapter.getVPageData(index).getThumb_v();
            }
            else
            {
                thumb = adapter.getVPageData(index).getThumb_v(thumb_v_type);
            }
        }

        return new String[] { pageType, thumb };
    }

    public String[] getThumbByType_h(ArticlePageAdapter adapter, String type, int index, int thumb_h_type)
    {
        // For a type other than "thumb" no array is built and null is returned.
        String[] data = null;

        // 目前需要的type类型只有thumb。
        if (type.contentEquals("thumb"))
        {

            String pageType = adapter.getHPageData(index).getPageType();

            if (type.contentEquals("thumb"))
            {
                if (pageType.contentEquals("standard"))
                {
                    ArrayList<String> thumbs = adapter.getHPageData(index).getThumb_h_standard();

                    // A standard page yields three entries: the type, then the left and right URLs
                    // built by string concatenation.
                    data = new String[] { pageType, "" + thumbs.get(0), "" + thumbs.get(1) };
                }
                else
                {
                    data = new String[] { pageType, adapter.getHPageData(index).getThumb_h(thumb_h_type) };
                }
            }
        }

        return data;
    }

    /**
     * <p>
     * 获取VerticalPage的实际显示布局。<br>
     * </p>
     * 
     * @param adapter
     * @param index
     * @return
     */
    public FrameLayout.LayoutParams getLayoutParams_v(ArticlePageAdapter adapter, int index)
    {
        ArticleModle v_modle_v;
        v_modle_v = adapter.getVPageData(index);

        int left_off = v_modle_v.getPageLeftOffset_v();
        int top_off = v_modle_v.getPageTopOffset_v();

        int width = v_modle_v.getPageWidth_v();
        int height = v_modle_v.getPageHeight_v();

        // The page's width and height become the params' size, and its left and top offsets become
        // the margins.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);

        params.leftMargin = left_off;
        params.topMargin = top_off;

        return params;
    }

    /**
     * <p>
     * 获取HorizontalPage的实际显示布局。<br>
     * </p>
     * 
     * @param adapter
     * @param index
     * @return
     */
    public FrameLayout.LayoutParams getLayoutParams_h(ArticlePageAdapter adapter, int index)
    {
        // Horizontal version of getLayoutParams_v, reading the _h size and offsets.
        ArticleModle v_modle_h;

        v_modle_h = adapter.getHPageData(index);

        int left_off = v_modle_h.getPageLeftOffset_h();
        int top_off = v_modle_h.getPageTopOffset_h();

        int width = v_modle_h.getPageWidth_h();
        int height = v_modle_h.getPageHeight_h();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);

        params.leftMargin = left_off;
        params.topMargin = top_off;

        return params;
    }

}
