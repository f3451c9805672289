/*
 * Base for the account-page activities: it fixes the page classes and the page jumper that the
 * parent page activity asks for, and on creation it stores the intent extras, forwards the custom
 * request parameters bundle found under the "qihoo_account_custome_request_params" key, and locks
 * the screen to portrait except on one platform and target combination. It also hides the soft
 * keyboard each time the page resumes.
 */
package com.qihoo360.accounts.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.qihoo360.accounts.ui.DialogPageClass;
import com.qihoo360.accounts.ui.ErrorPageClass;
import com.qihoo360.accounts.ui.RotateDialogView;
import com.qihoo360.accounts.ui.SecondaryPageClass;
import com.qihoo360.accounts.ui.base.ActivityJumper;
import com.qihoo360.accounts.ui.base.BasePageActivity;
import com.qihoo360.accounts.ui.base.PageJumper;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.view.HeaderView;
import com.qihoo360.accounts.ui.base.view.PopupView;
import com.qihoo360.accounts.ui.base.view.SelectorDialogView;
import com.qihoo360.accounts.ui.util.ExtraParamsInjector;

public abstract class BaseAccountActivity extends BasePageActivity {
    /**
     * Intent extras captured in onCreate for subclasses; null when the intent carried none, and
     * unset before onCreate runs.
     */
    protected Bundle extras;
    
    @Override
    protected Class<? extends HeaderView> getLoadingDialogClass() {
        return RotateDialogView.class;
    }

    @Override
    protected Class<? extends SelectorDialogView> getErrorDialogClass() {
        return SecondaryPageClass.class;
    }
    
    @Override
    protected PageJumper createJumper() {
        return new ActivityJumper(this);
    }

    @Override
    protected Class<? extends PopupView> getPromptDialogClass() {
        return DialogPageClass.class;
    }
    
    @Override
    protected Class<? extends SelectorDialogView> getMessageDialogClass() {
        return ErrorPageClass.class;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate, so the field is filled only once the parent's setup has
        // finished.
        extras = getIntent().getExtras();
        if (extras != null) {
            ExtraParamsInjector.addExtraParams(extras.getBundle("qihoo_account_custome_request_params"));
        }
        
        try {
            int targetSdkVersion = getApplicationInfo().targetSdkVersion;
            // Portrait is skipped only when the device runs API 26 or 27 and the app targets 27 or
            // higher. For example, SDK 27 with target 28 keeps the manifest orientation, while SDK
            // 29 or SDK 26 with target 26 forces portrait.
            if (!((Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) && targetSdkVersion >= Build.VERSION_CODES.O_MR1)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            // Any exception from reading the application info or setting the orientation is
            // printed and swallowed, so activity creation still completes.
            e.printStackTrace();
        }
    }
     
    @Override
    protected void onResume() {
        super.onResume();
        // 尝试隐藏一下键盘
        KeyboardUtils.hideKeyboard(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
}
