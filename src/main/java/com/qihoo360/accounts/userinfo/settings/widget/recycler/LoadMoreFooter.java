/*
 * Contract for a list footer that can show a loading state, hide itself, report whether it is
 * loading and supply its view.
 */
package com.qihoo360.accounts.userinfo.settings.widget.recycler;

import android.view.View;

/**
 * 加载更多的Footer接口。
 *
 */
public interface LoadMoreFooter {

    /**
     * 展示加载更多的视图
     */
    void showLoading();

    /**
     * 隐藏加载更多的视图
     */
    void hide();

    /**
     * 当前是否正在加载
     */
    boolean isLoading();

    View getView();
}
