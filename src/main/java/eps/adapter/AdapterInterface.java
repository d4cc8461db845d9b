package eps.adapter;

import android.view.ViewGroup;

/**
 * 适配层通信功能接口
 */
public interface AdapterInterface {

    /**
     * 摧毁一个元素
     * @param container
     */
    public void destroyItem(ViewGroup container);

    /**
     * 实例化一个元素
     * @param container
     * @param paramInt1
     * @param paramInt2
     * @return
     */
    public Object instantiateItem(ViewGroup container, int paramInt1, int paramInt2);

    /**
     * 构建缩略图
     * @param container
     * @param paramInt1
     * @param paramInt2
     * @param paramAdapterConfiguration
     */
    public void instantiateItem_thumb(ViewGroup container, int paramInt1, int paramInt2, AdapterConfiguration paramAdapterConfiguration);

    /**
     * 构建封面图
     * @param container
     * @param paramInt
     * @param paramAdapterConfiguration
     */
    public void instantiateItem_cover(ViewGroup container, int paramInt, AdapterConfiguration paramAdapterConfiguration);

    /**
     * 获得Page数量接口，这里的Page相当于是Book（HList VList）
     * @return
     */
    public int getPageCount();

    /**
     * 根据页面Index获得此页面的Cell索引值
     * @param paramInt
     * @return
     */
    public int getPageRecordsbyPageIndex(int paramInt);

    /**
     * 设置索引值
     * @param paramInt1
     * @param paramInt2
     */
    public void setPageRecordsbyPageIndex(int paramInt1, int paramInt2);

    /**
     * 监听回调
     * @param paramInt1
     * @param paramInt2
     */
    public void onPageSelected(int paramInt1, int paramInt2);

    /**
     * 根据页面Index获得此页面包含的Cell数量
     * @param paramInt
     * @return
     */
    public int getPageChildsCountByPageIndex(int paramInt);

    /**
     * 获得页面PageIndex
     * @return
     */
    public int getPageIndex();

    /**
     * 设置页面PageIndex
     * @param paramInt
     */
    public void setPageIndex(int paramInt);

    /**
     * 获得映射到TPageData的TPageIndx
     * @param paramInt
     * @return
     */
    public int getTPageIndex(int paramInt);

    /**
     * 检测某个Page的数据是否已加载
     * @param paramInt
     * @return
     */
    public boolean checkPageContentLoaded(int paramInt);

    /**
     * 加载某个Page
     * @param paramInt
     */
    public void loadPageContentByPageIndex(int paramInt);
}
