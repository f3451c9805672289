/*
 * Adapts PageJumper calls onto a BasePageActivity. The boolean showPage goes to the activity's
 * showPage, which may clear the stack. The request-code variant goes to openPage, and
 * jumpWithResult goes to goBackWithResult.
 */
package com.qihoo360.accounts.ui.base;

import android.content.Intent;
import android.os.Bundle;

public class ActivityJumper implements PageJumper {

    protected BasePageActivity activity;

    public ActivityJumper(BasePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showPage(String pageKey, Bundle bundle, boolean tag) {
        activity.showPage(pageKey, bundle, tag);
    }

    @Override
    public void showPage(String pageKey, Bundle bundle, int requestCode) {
        activity.openPage(pageKey, bundle, requestCode);
    }

    @Override
    public void jumpWithResult(int pageKey, Intent data) {
        activity.goBackWithResult(pageKey, data);
    }

}
