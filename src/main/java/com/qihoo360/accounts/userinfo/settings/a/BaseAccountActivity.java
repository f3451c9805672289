/*
 * Sets up every account activity in onCreate and passes its dialog choices to the shared helpers.
 * It wraps the layout inflater's factory, loads the language string into AppConfig, and passes the
 * dialog classes and message interceptor from the overridable getters to DialogManager,
 * DialogHelper and MessageHelper. It then makes the status bar transparent. Language is applied
 * again on configuration changes. setResultAndFinish sets the result, finishes, then calls the
 * onAfterFinish hook.
 */
package com.qihoo360.accounts.userinfo.settings.a;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.qihoo360.accounts.ui.ErrorPageClass;
import com.qihoo360.accounts.ui.RotateDialogView;
import com.qihoo360.accounts.ui.SecondaryPageClass;
import com.qihoo360.accounts.ui.base.helper.DialogHelper;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.utils.ViewFactoryWrapper;
import com.qihoo360.accounts.ui.base.view.HeaderView;
import com.qihoo360.accounts.ui.base.view.InputValidator;
import com.qihoo360.accounts.ui.base.view.SelectorDialogView;
import com.qihoo360.accounts.ui.util.StatusBarUtil;
import com.qihoo360.accounts.userinfo.settings.R;

import app.account.request.rpc.AppConfig;
import com.qihoo360.accounts.config.ResourceManager;

public class BaseAccountActivity extends Activity {
    protected Activity activity;
    protected LayoutInflater inflater;

    private void initInflater() {
        inflater = LayoutInflater.from(this);
        // The inflater's existing factory is handed to the wrapper, so the wrapper can still reach
        // it; LayoutInflater.setFactory throws if a factory was already set on this inflater.
        LayoutInflater.Factory defaultFactory = inflater.getFactory();
        ViewFactoryWrapper factory =
                new ViewFactoryWrapper(defaultFactory);
        inflater.setFactory(factory);
    }

    private void applyLanguage() {
        // Kept as the language only when reading quc_lang throws.
        String lang = "zh_CN";
        try {
            lang = getResourceString(
                    R.string.quc_lang);
        } catch (Exception e) {
            //ignored
        }
        AppConfig.setLanguage(lang);
    }

    /**
     * Default hook: MessageHelper receives a null interceptor unless a subclass overrides this.
     */
    protected InputValidator getHeaderConfig() {
        return null;
    }

    protected Class<? extends HeaderView> getLoadingDialogClass() {
        return RotateDialogView.class;
    }

    protected Class<? extends SelectorDialogView> getErrorDialogClass() {
        return SecondaryPageClass.class;
    }

    protected Class<? extends SelectorDialogView> getMessageDialogClass() {
        return ErrorPageClass.class;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The resource manager is updated first, then applyLanguage reads quc_lang again.
        ResourceManager.getImpl().updateLanguage();
        applyLanguage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before applyLanguage, because getResourceString and getColorRes resolve
        // through this field.
        activity = this;
        // Runs before subclasses call setContentView, so their layouts are inflated through the
        // wrapped factory.
        initInflater();
        applyLanguage();
        // The hooks are called during super.onCreate, so overrides cannot rely on fields a
        // subclass sets afterwards.
        DialogManager.getInstance().setDialogClass(getLoadingDialogClass());
        DialogHelper.getInstance().setDialogClass(getErrorDialogClass());
        MessageHelper.getInstance().setInterceptor(getHeaderConfig());
        MessageHelper.getInstance().setDialogClass(getMessageDialogClass());
        StatusBarUtil.setTransparentStatusBar(this);
    }

    public void setResultAndFinish(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
        // Runs after finish(), which in BaseDialogActivity has already cancelled the exit
        // transition.
        onAfterFinish();
    }

    protected void onAfterFinish() {

    }

    protected int getColorRes(int colorRes) {
        return ResourceUtils.getColor(activity, colorRes);
    }

    public void finishWithResultOk(Intent data) {
        setResultAndFinish(Activity.RESULT_OK, data);
    }

    protected String getResourceString(int resId) {
        return ResourceUtils.getString(activity, resId);
    }
}
