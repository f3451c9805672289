package com.qihoo360.accounts.ui.base;

import android.content.Intent;
import android.os.Bundle;

/**
 * Navigation seen by pages and presenters. ActivityJumper forwards each call to BasePageActivity.
 */
public interface PageJumper {
    /**
     * 页面跳转
     * @param pageKey 页面 key
     * @param bundle 其它参数
     * @param transparent 是否清空页面栈
     */
    void showPage(String pageKey, Bundle bundle, boolean transparent);

    /**
     * @param bundle
     * @param pageKey 页面 key
     */
    void showPage(String pageKey, Bundle bundle, int requestCode);

    /**
     * @param pageKey 返回结果码
     * @param data 返回数据
     */
    void jumpWithResult(int pageKey, Intent data);
}
