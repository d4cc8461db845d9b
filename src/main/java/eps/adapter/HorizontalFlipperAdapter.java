/*
 * Implements the adapter contract for landscape paging by passing every page query to the
 * horizontal lists of an ArticlePageAdapter. Cells are displayed through the CellManager
 * singleton, and an ElementBuilder builds the thumbnail and cover views. A page index selects an
 * entry of the horizontal page list, and a cell index selects a cell within that page.
 */
package eps.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import effect.CellManager;

import eps.constructor.ElementBuilder;

import modle.ArticlePageAdapter;
import modle.GaTrackerReader;

/**
 * 横向翻页适配器
 */
public class HorizontalFlipperAdapter implements AdapterInterface {

    private Context context;
    private ElementBuilder builder;
    private ArticlePageAdapter articlePageAdapter;

    public HorizontalFlipperAdapter(Context paramContext, ArticlePageAdapter paramArticlePageAdapter) {
        context = paramContext;
        articlePageAdapter = paramArticlePageAdapter;

        builder = new ElementBuilder(paramContext);
    }

    /**
     * 摧毁一个元素
     * @param paramViewGroup
     */
    @Override
    public void destroyItem(ViewGroup paramViewGroup) {
        // Teardown only empties the container; the page data held by ArticlePageAdapter is left
        // untouched.
        paramViewGroup.removeAllViews();
    }

    /**
     * 实例化一个元素
     * @param paramViewGroup
     * @param paramInt1
     * @param paramInt2
     * @return
     */
    @Override
    public Object instantiateItem(ViewGroup paramViewGroup, int paramInt1, int paramInt2) {
        // A negative cell index means the page has no current cell yet. Its horizontal data is
        // created, its stored cell index is set to 0, and cell 0 is shown.
        if (paramInt2 < 0) {
            articlePageAdapter.createHPageData(paramInt1);
            setPageRecordsbyPageIndex(paramInt1, 0);//设定页面 CellIndex 置 0
            paramInt2 = 0;
        }

        // Without a CellManager instance nothing is drawn and no screen name is recorded, even
        // though the page data above may already have been created.
        if(CellManager.getInstance()==null){
            return null;
        }

        // The container must be a FrameLayout, since it is cast before the cell is shown.
        CellManager.getInstance().showCellEffect(paramInt1, paramInt2, (FrameLayout) paramViewGroup);

        //GA:
        String ArticleID = articlePageAdapter.getHPageData(paramInt1).getArticleID();
        // Tracker numbers are one-based, so cell 0 is reported as 1, with "L" marking the
        // horizontal list.
        paramInt2 ++ ;
        GaTrackerReader.setScreenName(ArticleID, paramInt2, "L");

        return null;
    }

    /**
     * 创建缩略图
     * @param paramViewGroup
     * @param paramInt1
     * @param paramInt2
     * @param paramAdapterConfiguration
     */
    @Override
    public void instantiateItem_thumb(ViewGroup paramViewGroup, int paramInt1, int paramInt2, AdapterConfiguration paramAdapterConfiguration) {
        // Negative indexes build nothing but still cancel the loading listener, so whatever waits
        // on it is released. The configuration must therefore carry a listener.
        if (paramInt1 < 0 || paramInt2 < 0) {
            paramAdapterConfiguration.getLoadingThumblistener().cancel();
            return;
        }

        builder.build_h(context, articlePageAdapter, paramViewGroup, paramInt1, paramInt2, "thumb", paramAdapterConfiguration);
    }

    @Override
    public void instantiateItem_cover(ViewGroup paramViewGroup, int paramInt, AdapterConfiguration paramAdapterConfiguration) {
        if (paramInt < 0) {
            paramAdapterConfiguration.getLoadingThumblistener().cancel();
            return;
        }

        builder.build_h(context, articlePageAdapter, paramViewGroup, paramInt, "cover", paramAdapterConfiguration);
    }

    @Override
    public int getPageCount() {
        return articlePageAdapter.getHListCount();
    }

    @Override
    public int getPageRecordsbyPageIndex(int paramInt) {
        // The stored cell index is the page's current cell position, which onPageSelected also
        // writes.
        return articlePageAdapter.getHPageData(paramInt).getCellIndex();
    }

    @Override
    public void setPageRecordsbyPageIndex(int paramInt1, int paramInt2) {
        articlePageAdapter.getHPageData(paramInt1).setCellIndex(paramInt2);
    }

    @Override
    public void onPageSelected(int paramInt1, int paramInt2) {
        // This is the same write as setPageRecordsbyPageIndex: selecting a cell records it as the
        // page's current cell.
        articlePageAdapter.getHPageData(paramInt1).setCellIndex(paramInt2);
    }

    @Override
    public int getPageChildsCountByPageIndex(int paramInt) {
        return articlePageAdapter.getHPageData(paramInt).getCellsCount_h();
    }

    /**
     * The page index is not kept per orientation; this reads the single index of the
     * ArticlePageAdapter.
     */
    @Override
    public int getPageIndex() {
        return articlePageAdapter.getPageIndex();
    }

    @Override
    public void setPageIndex(int paramInt) {
        articlePageAdapter.setPageIndex(paramInt);
    }

    @Override
    public int getTPageIndex(int paramInt) {
        // Maps a horizontal page position to whatever index ArticlePageAdapter returns for it.
        return articlePageAdapter.getHPageIndex(paramInt);
    }

    @Override
    public boolean checkPageContentLoaded(int paramInt) {
        // A page counts as loaded once its horizontal page data is non-null;
        // loadPageContentByPageIndex creates that data.
        return (articlePageAdapter.getHPageData(paramInt).getPageData_h() != null);
    }

    @Override
    public void loadPageContentByPageIndex(int paramInt) {
        articlePageAdapter.createHPageData(paramInt);
    }

}
