/*
 * Supplies an empty loading layout as the page for FlowBindMobilePresenter. The fragment itself
 * only inflates that layout on the first onCreateView call and returns the same root view on every
 * later call.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.p.FlowBindMobilePresenter;
import com.qihoo360.accounts.ui.base.view.ViewMarker;

@PageHandlers(FlowBindMobilePresenter.class)
public class FlowBindMobileEmptyViewFragment extends BasePage implements ViewMarker {

    private View mRootView;


    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_loading_empty, container, false);
        } else {
            // Detach first, because a View that is still attached to a parent cannot be added to
            // another.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }


}
