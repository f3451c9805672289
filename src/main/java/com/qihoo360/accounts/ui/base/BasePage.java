/*
 * Base class for pages hosted by BasePageActivity. The activity creates each page by reflection,
 * injects the jumper and itself, and sets mKey and mIndex. It then calls onCreateView each time
 * the page is shown or re-inflated. Navigation helpers forward to the injected PageJumper and do
 * nothing when none is set, while backView calls the activity directly. The activity reads the
 * back-press flag in onBackPressed and sets the first-page flag in openPage.
 */
package com.qihoo360.accounts.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BasePage {
    // 是否是第一页
    private boolean isFirstPage = false;
    /**
     * Overwritten from the qihoo_account_is_full_page value on each openPage.
     */
    private boolean isFullScreen = true;
    protected PageJumper mJump;

    protected BasePageActivity mActivity;
    /**
     * When false, the activity stops after calling onBackPressed, and neither presenters nor
     * goBack run.
     */
    private boolean onBackPressState = true;

    String mKey;
    /**
     * Stack size when the page was created; together with mKey it forms the key, e.g.
     * "qihoo_account_login_view:0".
     */
    int mIndex;


    /**
     * 是否是第一页，第一页不显示返回
     *
     * @return
     */
    public boolean isNotShowBack() {
        return isFirstPage;
    }

    /**
     * 是否是第一页，第一页不显示返回
     *
     * @return
     */
    public boolean isFirstPage() {
        return isFirstPage;
    }

    /**
     * 是否是第一页，第一页不显示返回
     *
     * @param isFirstPage
     */
    public void setFirstPage(boolean isFirstPage) {
        this.isFirstPage = isFirstPage;
    }

    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setBackPressState(boolean onBackPressState) {
        this.onBackPressState = onBackPressState;
    }

    public boolean getBackPressState() {
        return onBackPressState;
    }

    protected abstract View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState);

    /**
     * 全局跳转
     *
     * @param pageKey
     */
    public void showView(String pageKey, Bundle bundle) {
        if (mJump != null) {
            // A tag of false opens the page without clearing the stack.
            mJump.showPage(pageKey, bundle, false);
        }
    }

    /**
     * 全局跳转
     *
     * @param pageKey
     */
    public void showView(String pageKey, Bundle bundle, boolean tag) {
        if (mJump != null) {
            mJump.showPage(pageKey, bundle, tag);
        }
    }

    /**
     * 全局跳转
     *
     * @param pageKey
     */
    public void showView(String pageKey, Bundle bundle, int requestCode) {
        if (mJump != null) {
            mJump.showPage(pageKey, bundle, requestCode);
        }

    }

    /**
     * 跳转到网页页面
     */
    public void toWebView(Bundle bundle, int requestCode) {
        if (mJump != null) {
            mJump.showPage("qihoo_account_web_view", bundle, requestCode);
        }
    }

    /**
     * 返回上一页
     */
    public void backView() {
        // Uses mActivity directly, so setActivity must already have run.
        mActivity.goBack();
    }

    public void setJump(PageJumper jumpManager) {
        mJump = jumpManager;
    }

    public void setActivity(BasePageActivity activity) {
        this.mActivity = activity;
    }

    String generateCurrentKey() {
        return mKey + ":" + mIndex;
    }

    /**
     * 获取mKey
     *
     * @return
     */
    public String getKey() {
        return mKey;
    }

    public BasePageActivity getAppViewActivity() {
        return mActivity;
    }

    public void onBackPressed() {

    }

}
