package com.zaldavo.vrlockscreen.utils;

import android.content.Context;

/**
 * dp 与 px 转换
 */
public class DensityUtil {

    /**
     * Rounds to the nearest pixel, e.g. 20dp at density 3.0 gives 60px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
