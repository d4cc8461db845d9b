package com.tordavan.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 螢幕寬度及 dip 轉 px, 依傳入 Context 的 DisplayMetrics 計算
 */
public class DensityUtil {

    private DisplayMetrics dm;

    public DensityUtil(Context c) {
        dm = c.getResources().getDisplayMetrics();
    }

    /**
     * 螢幕寬度 (px)
     */
    public int getWidth() {
        return dm.widthPixels;
    }

    /**
     * dip 轉 px, 例如 density 3 時 dip2px(30) = 90
     */
    public int dip2px(float dipValue) {
        return (int) (dipValue * dm.density + 0.5f);
    }
}
