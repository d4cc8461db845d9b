/*
 * Carries the settings passed to the adapters' thumbnail and cover builders: a ScrollLockManager,
 * the fangxiang string, and the listener told of finish or cancel while thumbnails load.
 */
package eps.adapter;

import eps.component.flipper.ScrollLockManager;

import util.ViewCallbackListener;

/**
 * 页面缓存管理器适配器配置类
 */
public class AdapterConfiguration {

    private ScrollLockManager thumbManager;
    private String fangxiang;
    private ViewCallbackListener loadingThumblistener;

    public AdapterConfiguration(ScrollLockManager t, String f) {
        thumbManager = t;
        fangxiang = f;
    }

    /**
     * The copy shares the same manager and fangxiang but starts with no loading listener. One must
     * be set before the copy reaches an adapter, because the adapters call the listener directly.
     */
    @Override
    public AdapterConfiguration clone() {
        return new AdapterConfiguration(this.thumbManager, this.fangxiang);
    }

    public ViewCallbackListener getLoadingThumblistener() {
        return loadingThumblistener;
    }

    public void setLoadingThumblistener(ViewCallbackListener mLoadingThumblistener) {
        this.loadingThumblistener = mLoadingThumblistener;
    }

    public ScrollLockManager getThumbManager() {
        return thumbManager;
    }

    public void setThumbManager(ScrollLockManager mThumbManager) {
        this.thumbManager = mThumbManager;
    }

    public String getFangxiang() {
        return fangxiang;
    }

    public void setFangxiang(String mFangxiang) {
        this.fangxiang = mFangxiang;
    }
}
