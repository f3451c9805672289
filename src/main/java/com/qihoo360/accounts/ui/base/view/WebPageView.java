/*
 * Hosts a WebView page and is told when loading starts, finishes, the page is destroyed, or its
 * title changes.
 */
package com.qihoo360.accounts.ui.base.view;

import android.webkit.WebView;

public interface WebPageView {

    /* 获取渲染网页的WebView */
    public WebView getWebView();

    public void onPageStarted();

    public void onPageFinished();

    public void onPageDestroyed();

    /* 页面title改变时通知 */
    public void onUpdateTitle(String title);
}
