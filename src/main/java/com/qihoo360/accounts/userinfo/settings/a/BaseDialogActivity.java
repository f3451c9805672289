/*
 * Shows a layout as a dialog anchored to the bottom of the screen. onCreate sets the subclass
 * layout, calls initViews, then applies the subclass window parameters with bottom gravity and a
 * slide-from-bottom animation. It locks portrait except on API 26 and 27 when the app targets 27
 * or higher. finish suppresses the transition, and getNavigationBarHeight reports the system
 * navigation bar height, or 0.
 */
package com.qihoo360.accounts.userinfo.settings.a;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo360.accounts.userinfo.settings.R;

public abstract class BaseDialogActivity extends BaseAccountActivity {
    protected Context context;

    private boolean hasNavigationBar() {
        if (Build.VERSION.SDK_INT >= 17) {
            Point size = new Point();
            Point realSize = new Point();
            WindowManager wm = getWindowManager();
            Display display = wm.getDefaultDisplay();
            display.getSize(size);
            display.getRealSize(realSize);
            // A bar that takes vertical space makes the heights differ: real 2340 against usable
            // 2214 gives true. A bar at the side in landscape leaves them equal and gives false.
            return realSize.y != size.y;
        } else {
            boolean menu = ViewConfiguration.get(this).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // Before API 17, having no hardware menu key and no hardware back key is taken to mean
            // an on-screen bar.
            return !(menu || back);
        }
    }

    private void disableTransition() {
        // Zero for both animations removes the exit transition; it runs after super.finish so the
        // finish is already under way.
        overridePendingTransition(0, 0);
    }

    protected void closeDialog() {
        setResultAndFinish(Activity.RESULT_CANCELED, null);
    }

    @Override
    public void finish() {
        super.finish();
        disableTransition();
    }

    public int getNavigationBarHeight() {
        Resources resources = getResources();
        // getIdentifier returns 0 when the platform has no such dimen, which leads to the 0 result
        // below.
        int resourceId = resources.getIdentifier(
                "navigation_bar_height", "dimen", "android");
        //获取NavigationBar的高度
        if (resourceId > 0 && hasNavigationBar()) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    protected abstract int getLayoutRes();

    protected void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = createWindowParams();
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        int anim = R.style.QihooAccountSettingDialogAnimFromBottom;
        window.setWindowAnimations(anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews so its views can be found; the window is
        // configured afterwards.
        setContentView(getLayoutRes());
        context = this;
        initViews();
        setupWindow();
        // portrait is not forced on API 26/27 when targeting SDK 27 or higher
        try {
            int targetSdkVersion = getApplicationInfo().targetSdkVersion;
            if ((Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27)
                    && targetSdkVersion >= 27) {
                return;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected abstract WindowManager.LayoutParams createWindowParams();

    protected abstract void initViews();
}
