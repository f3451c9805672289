package com.qihoo360.accounts.ui.util;

import android.content.Context;

public class DensityUtils {

    /**
     * Pixels for dp density-independent pixels, rounded.
     */
    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
