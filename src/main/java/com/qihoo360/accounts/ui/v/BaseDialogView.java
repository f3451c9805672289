/*
 * Base class for dialogs drawn inside a page: a RelativeLayout built on the fragment's activity
 * that keeps the fragment and the key returned by initKey. onTouchEvent returns true, so touches
 * that reach the dialog are consumed and do not reach views beneath it.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.qihoo360.accounts.ui.base.ViewFragment;

public abstract class BaseDialogView extends RelativeLayout {
    protected ViewFragment mViewFragment;
    private String mKey;

    abstract String initKey();

    abstract void initViews(Bundle data);

    public BaseDialogView(ViewFragment viewFragment, Bundle data) {
        super(viewFragment.getAppViewActivity());
        mViewFragment = viewFragment;
        // Called from this constructor before the subclass's own field initializers run, so
        // initKey must not depend on subclass fields.
        mKey = initKey();
    }

    public String getKey() {
        return mKey;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //消费触摸事件
        return true;
    }
}
