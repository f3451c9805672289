/*
 * A base settings activity. In onCreate it wraps the layout inflater's factory, sets the request
 * language from a string resource, and registers dialog and toast types with shared manager
 * singletons. It then styles the status bar. Subclasses pick other dialog types by overriding the
 * create methods, which are read on every onCreate, so the most recently created activity's
 * choices are the ones registered. A configuration change refreshes the resource language first
 * and then the request language. exitForBack sets the result, finishes, and then calls an
 * overridable transition hook.
 */
package com.qihoo360.accounts.userinfo.settings.a;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;

import app.account.request.rpc.AppConfig;
import com.qihoo360.accounts.config.ResourceManager;
import com.qihoo360.accounts.ui.DoingDialog;
import com.qihoo360.accounts.ui.ErrorDialog;
import com.qihoo360.accounts.ui.ToastDialog;
import com.qihoo360.accounts.ui.base.utils.ViewFactoryWrapper;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.tools.ErrorDialogManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.v.IDoingDialog;
import com.qihoo360.accounts.ui.base.v.IErrorDialog;
import com.qihoo360.accounts.ui.base.v.IToast;
import com.qihoo360.accounts.ui.tools.StatusBarUtils;
import com.qihoo360.accounts.userinfo.settings.R;

/**
 * 基础功能层
 */
public class BaseSettingActivity extends Activity {

    protected LayoutInflater mLayoutInflater;
    protected Activity mActivity;

    private void initLayoutInflaterFactory() {
        mLayoutInflater = LayoutInflater.from(this);
        // The current factory is passed into ViewFactoryWrapper. LayoutInflater allows only one
        // setFactory call per inflater and throws if a factory is already set, so this must run
        // before anything else installs one.
        mLayoutInflater.setFactory(new ViewFactoryWrapper(mLayoutInflater.getFactory()));
    }


    private void setLanguage() {
        String lang;
        try {
            // Reads through mActivity, so it only works after onCreate has assigned mActivity.
            lang = getStringByResourceUtils(R.string.quc_lang);
        } catch (Exception e){
            // Any failure while reading the resource falls back to "zh_CN".
            lang = "zh_CN";
        }
        AppConfig.setLanguage(lang);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first because the resource helpers used by setLanguage read mActivity.
        mActivity = this;
        initLayoutInflaterFactory();
        setLanguage();

        // The managers are singletons, so these registrations apply beyond this activity.
        LoadingDialogManager.getInstance().setDoingDialogClazz(createDoingDialog());
        ErrorDialogManager.getInstance().setErrorDialog(createErrorDialog());
        ToastManager.getInstance().setToast(createToast());
        ToastManager.getInstance().setToastDialog(createToastDialog());

        StatusBarUtils.setStatusBarBackground( this);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ResourceManager.getImpl().updateLanguage();
        setLanguage();
    }

    /**
     * Returns null by default; subclasses override this to supply a toast.
     */
    protected IToast createToast() {
        return null;
    }


    protected Class<? extends IDoingDialog> createDoingDialog() {
        return DoingDialog.class;
    }


    protected Class<? extends IErrorDialog> createErrorDialog() {
        return ErrorDialog.class;
    }

    /**
     * The toast dialog is registered as an IErrorDialog type.
     */
    protected Class<? extends IErrorDialog> createToastDialog() {
        return ToastDialog.class;
    }



    public void exitForBack(int resultStatus, Intent intent) {
        setResult(resultStatus, intent);
        finish();
        // The transition hook runs after finish(); it does nothing here.
        setPendingTransition();
    }

    protected void setPendingTransition() {
    }

    public void exitForSuccess(Intent intent) {
        exitForBack(RESULT_OK, intent);
    }

    protected String getStringByResourceUtils(final int stringId) {
        return ResourceUtils.getString(mActivity, stringId);
    }

    protected int getColorByResourceUtils(final int colorId) {
        return ResourceUtils.getColor(mActivity, colorId);
    }




}
