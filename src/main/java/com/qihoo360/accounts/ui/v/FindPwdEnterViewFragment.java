/*
 * Shows a page with two buttons that each open a different password-recovery page, and forwards
 * the page's bundle to whichever one is tapped. onCreateView inflates the layout only once and
 * reuses it afterwards, detaching it from any previous parent first. initViews runs on every
 * onCreateView call, so the title, text and click listeners are set up again and mBundle always
 * holds the latest bundle that onClick passes on.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.widget.TitleBar;

public class FindPwdEnterViewFragment extends BasePage implements View.OnClickListener {
    private View mRootView;
    private TitleBar mTitleBar;
    private Button mModifyPwdPhoneBtn;
    private Button mModifyPwdEmailBtn;
    /**
     * The bundle from the most recent onCreateView, handed unchanged to the next page by onClick.
     */
    private Bundle mBundle;

    /**
     * Needs mRootView to be inflated already. Because it reruns on each onCreateView, it builds a
     * new TitleBar and re-registers both listeners on the reused views.
     */
    private void initViews(Bundle args) {
        mBundle = args;
        mTitleBar = new TitleBar(this, mRootView, args);
        mTitleBar.setTitleRes(R.string.qihoo_accounts_findpwd_by_mobile_reset);

        mModifyPwdPhoneBtn = (Button) mRootView.findViewById(R.id.reset_pwd_phone_btn);
        mModifyPwdEmailBtn = (Button) mRootView.findViewById(R.id.reset_pwd_email_btn);
        TextView contentText = (TextView) mRootView.findViewById(R.id.text_content);
        contentText.setText(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_modify_pwd_enter_tv_content));

        mModifyPwdPhoneBtn.setOnClickListener(this);
        mModifyPwdEmailBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Chooses the next page by the clicked view's id. A click from any other view does
        // nothing.
        if (v.getId() == R.id.reset_pwd_phone_btn) {
            this.showView("qihoo_account_find_pwd_input", mBundle);
        } else if (v.getId() == R.id.reset_pwd_email_btn) {
            this.showView("qihoo_account_find_pwd_other_input", mBundle);
        }
    }

    @Override
    public boolean isNotShowBack() {
        return false;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across calls. A view can belong to only one parent, and Android
        // throws if it is added to a container while still attached, so a reused view is detached
        // first.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_find_pwd_enter, container, false);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        // Runs after either branch, so mBundle is refreshed even when the view is reused.
        initViews(savedInstanceState);
        return mRootView;
    }
}
