/*
 * Shows a passive login page whose title, optional subtitle and item list come from the arguments
 * bundle. The root view is built once and reused on later onCreateView calls.
 * PassiveAuthLoginPresenter, named in ViewPresenter, supplies the auth click listener, which goes
 * to the PassiveInputView, and onClick opens the normal login page.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.PassiveAuthLoginPresenter;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.widget.PassiveInputView;
import com.qihoo360.accounts.ui.widget.TitleBar;

@ViewPresenter(PassiveAuthLoginPresenter.class)
public class QihooAccountsPassiveLoginViewFragment extends ViewFragment implements IAuthLoginView, View.OnClickListener {

    private PassiveInputView mPassiveInputView;
    private View mRootView;
    private String mTitle;
    private String mSubTitle;
    private String mShowItems;

    /**
     * Bundle.getString returns null for a missing key, so any absent value leaves its field null.
     */
    private void initParams(Bundle args) {
        mTitle = args.getString("qihoo_accounts_passive_login_title");
        mSubTitle = args.getString("qihoo_accounts_passive_login_sub_title");
        mShowItems = args.getString("qihoo_accounts_passive_login_items");
    }

    private void initView(Bundle savedInstanceState) {
        TitleBar titleBar = new TitleBar(this, mRootView, savedInstanceState);
        titleBar.updateTitle(mTitle);
        titleBar.setTitleBold();

        TextView subTitleTV = (TextView) mRootView.findViewById(R.id.qihoo_accounts_title_des);
        subTitleTV.setText(mSubTitle);
        // TextUtils.isEmpty treats null and "" the same, so either value hides the subtitle row.
        if (TextUtils.isEmpty(mSubTitle)) {
            subTitleTV.setVisibility(View.GONE);
        }

        mPassiveInputView = new PassiveInputView(this, mRootView);
        mPassiveInputView.updateView(mShowItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initParams must run before initView, because initView reads the fields it sets.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_passive_login, container, false);
            initParams(savedInstanceState);
            initView(savedInstanceState);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) (parent)).removeView(mRootView);
            }
        }

        return mRootView;
    }

    @Override
    public void setAuthClickListener(IAuthClickListener authClickListener) {
        mPassiveInputView.setAuthClickListener(authClickListener);
    }

    @Override
    public void onClick(View view) {
        showView("qihoo_account_login_view", null);
    }
}
