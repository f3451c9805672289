package com.qihoo360.accounts.ui.base.p;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.BasePageActivity;
import com.qihoo360.accounts.ui.base.PageJumper;

/**
 * The logic behind one page. BasePageActivity creates it for each presenter class named in the
 * page's @PageHandlers, hands it the activity, the page (its view) and the jumper, and drives the
 * lifecycle methods below.
 */
public abstract class BasePresenter<V> {
    protected BasePageActivity mActivity;
    protected V mView;
    protected PageJumper mJump;

    public void setActivity(BasePageActivity activity) {
        mActivity = activity;
    }

    @SuppressWarnings("unchecked")
    public void setView(Object view) {
        mView = (V) view;
    }

    public void setJumpManager(PageJumper jump) {
        mJump = jump;
    }

    public void onCreate(Bundle arguments) {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * True when the presenter consumed the back press.
     */
    public boolean onBackPress() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void showView(String pageKey, Bundle bundle) {
        mJump.showPage(pageKey, bundle, false);
    }

    public void showView(String pageKey, Bundle bundle, boolean clearStack) {
        mJump.showPage(pageKey, bundle, clearStack);
    }

    public void showView(String pageKey, Bundle bundle, int requestCode) {
        mJump.showPage(pageKey, bundle, requestCode);
    }

    public void toWebView(Bundle bundle, int requestCode) {
        mJump.showPage("qihoo_account_web_view", bundle, requestCode);
    }
}
