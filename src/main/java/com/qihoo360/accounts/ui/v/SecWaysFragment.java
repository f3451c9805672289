/*
 * Shows a page of security email choices: a title bar, a tip text and a vertical list of email
 * rows. onCreateView builds the root view once and reuses it on later calls, emptying the row
 * container each time. showLoginEmailView and showSecEmailView each append one reusable row when
 * given a non-empty address. Both rely on the container that initViews sets, so onCreateView must
 * run before either of them.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.EmailChoiceView;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.SecWaysPresenter;
import com.qihoo360.accounts.ui.widget.SecondWayView;
import com.qihoo360.accounts.ui.widget.TitleBar;

/**
 * 安全方式选择
 */
@PageHandlers(SecWaysPresenter.class)
public class SecWaysFragment extends BasePage implements EmailChoiceView {
    private View mRootView;
    private LinearLayout mSecWaysContainer;
    private TextView mSecWaysTips;
    private SecondWayView mLoginEmailView;
    private SecondWayView mSecEmailView;

    /**
     * A row's root can sit in only one parent, so rows are added again only after onCreateView has
     * emptied the container.
     */
    private void addView(SecondWayView secondWayView) {
        mSecWaysContainer.addView(secondWayView.getRoot());
    }

    private void initViews(Bundle savedInstanceState) {
        new TitleBar(this, mRootView, savedInstanceState).setTitleRes(R.string.qihoo_accounts_sec_ways_title);
        mSecWaysContainer = (LinearLayout) mRootView.findViewById(R.id.sec_ways_container);
        mSecWaysTips = (TextView) mRootView.findViewById(R.id.sec_ways_tips);
        mSecWaysTips.setText(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_tips_sec_ways));
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and wired only on the first call; later calls reuse the same root
        // and detach it from its old parent first.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_sec_ways, container, false);
            initViews(savedInstanceState);
        } else {
            ViewParent vp = mRootView.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(mRootView);
            }
        }
        // Emptying the container stops rows from an earlier showing from being listed twice when
        // the show methods run again.
        mSecWaysContainer.removeAllViews();
        return mRootView;
    }

    @Override
    public void showLoginEmailView(String loginEmail, ActionCallback action) {
        // A null or empty address means this option gets no row.
        if (TextUtils.isEmpty(loginEmail)) {
            return;
        }
        // The row is built once, then rebound with the current address and callback on each call.
        if (mLoginEmailView == null) {
            mLoginEmailView = new SecondWayView(mActivity, mSecWaysContainer);
        }

        mLoginEmailView.bind(R.drawable.qihoo_accounts_email, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_sec_ways_login_email), loginEmail, action);
        addView(mLoginEmailView);
    }

    @Override
    public void showSecEmailView(String loginEmail, ActionCallback action) {
        if (TextUtils.isEmpty(loginEmail)) {
            return;
        }
        // Same lazy reuse as the login email row, with its own label.
        if (mSecEmailView == null) {
            mSecEmailView = new SecondWayView(mActivity, mSecWaysContainer);
        }

        mSecEmailView.bind(R.drawable.qihoo_accounts_email, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_sec_ways_sec_email), loginEmail, action);
        addView(mSecEmailView);
    }
}
