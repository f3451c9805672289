/*
 * Base for activities shown as a dialog anchored to the bottom of the screen. onCreate sets the
 * subclass layout, calls the initViews hook, then applies the subclass window params with bottom
 * gravity and a slide animation, and locks portrait except in one platform case. finish suppresses
 * the exit transition, and getNavigationBarHeight gives subclasses the bar height or 0.
 */
package com.qihoo360.accounts.userinfo.settings.a;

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

public abstract class SettingDialogActivity extends BaseAccountActivity {
    
    protected Context mContext;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(getContentViewLayoutResId());
        mContext = this;
        initViews();
        initDialogWindow();

        // Android 8.0/8.1 且 targetSdkVersion >= 27 时不固定屏幕方向，其余情况固定为竖屏
        try {
            int targetSdkVersion = getApplicationInfo().targetSdkVersion;
            // && binds tighter than ||, so portrait is locked unless the SDK is 26 or 27 and the
            // target is at least 27. For example, SDK 26 with target 28 is not locked, while SDK
            // 26 with target 25 or SDK 29 is locked.
            if (Build.VERSION.SDK_INT != 26 && Build.VERSION.SDK_INT != 27 || targetSdkVersion < 27) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that passing 0, 0 replaces the exit animation with none.
        solveExitAnimationInXiaoMi();
    }

    private boolean checkHasNavigationBar() {
        // On API 17 and above, a bar is assumed when the full display height differs from the
        // usable height. Older devices are assumed to have one when they lack both a hardware menu
        // key and a back key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            return realSize.y != size.y;
        } else {
            boolean menu = ViewConfiguration.get(this).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            return !menu && !back;
        }
    }

    public int getNavigationBarHeight() {
        Resources res = getResources();
        // Returns 0 when the platform dimen is missing or no bar is detected.
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if ((resourceId > 0) && checkHasNavigationBar()) {
            return res.getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }

    /**
     * 子类在此初始化视图
     */
    protected void initViews() {
    }

    /**
     * 完整实现这个方法，才能呈现用户中心的 view
     * 
     * @return Layout的资源id
     */
    protected abstract int getContentViewLayoutResId();

    /**
     * 初始化window，设置布局参数、位置和动画
     * */
    protected void initDialogWindow() {
        // Runs after setContentView and initViews, so the subclass's layout params replace the
        // window defaults.
        Window window = getWindow();
        window.setAttributes(getWindowLayoutParams());
        // 内容显示在底部
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.QihooAccountSettingDialogAnimFromBottom);
    }

    /**
     * 返回对话框窗口的布局参数
     * */
    protected abstract WindowManager.LayoutParams getWindowLayoutParams();

    /**
     * 关闭时不使用切换动画
     * */
    private void solveExitAnimationInXiaoMi() {
        overridePendingTransition(0, 0);
    }

    /**
     * 对话框取消 关闭 activity
     */
    protected void exitForCancel() {
        setResultAndFinish(RESULT_CANCELED, null);
    }
}
