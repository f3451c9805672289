/*
 * Makes the status bar draw a color from resources, and picks light or dark status-bar icons by
 * how close that color is to white in RGB. Does nothing before Lollipop.
 */
package com.qihoo360.accounts.ui.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;

public class StatusBarUtil {

    /**
     * 设置状态栏颜色，并根据颜色决定状态栏图标是否为深色
     *
     * @param activity Activity
     */
    public static void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // setStatusBarColor takes effect only when the translucent flag is cleared and the
            // window draws the system-bar backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            int statusBgColor = ResourceUtils.getColor(activity, R.color.qihoo_accounts_full_status_bar_bg);
            window.setStatusBarColor(statusBgColor);

            // 状态栏颜色接近白色时使用深色图标
            double distance = colorDistance(statusBgColor, Color.WHITE);
            View decor = window.getDecorView();
            int ui = decor.getSystemUiVisibility();
            // Near-white colors get dark icons. Example: gray 230,230,230 is about 43.3 from white
            // and sets the flag, while 220,220,220 is about 60.6 and clears it.
            if (distance <= 58.8897) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(ui);
        }
    }

    /**
     * Euclidean distance over the red, green and blue channels, ignoring alpha; results range from
     * 0 to about 441.7.
     */
    private static double colorDistance(int c1, int c2) {
        int dx = Color.red(c1) - Color.red(c2);
        int dy = Color.green(c1) - Color.green(c2);
        int dz = Color.blue(c1) - Color.blue(c2);
        return Math.sqrt((double) (dx * dx + dy * dy + dz * dz));
    }
}
