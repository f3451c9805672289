/*
 * Derives a dialog width and the screen height, in pixels, from the current display metrics.
 */
package com.qihoo360.accounts.ui.base.helper;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtils {

    public static int getDialogWidth(Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Portrait uses 80% of the width and any other orientation uses 50%: 1080 px in portrait
        // gives 864, and 1920 px in landscape gives 960.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return (int) ((double) screenWidth * 0.8);
        } else {
            return (int) ((double) screenWidth * 0.5);
        }
    }


    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
