/*
 * Shows the entry page for changing a password, with one button for the phone route and one for
 * the email route. A click opens the matching named page and passes along the bundle received in
 * the last onCreateView, unchanged.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.widget.TitleBar;

public class ModifyPwdEnterViewFragment extends BasePage implements View.OnClickListener{

    private View mRootView;
    /**
     * Holds the arguments from the latest onCreateView, which onClick forwards to the next page.
     */
    private Bundle mBundle;

    private TitleBar mTitleBar;

    private Button mModifyPwdPhoneBtn;
    private Button mModifyPwdEmailBtn;


    private void initViews(Bundle savedInstanceState) {
        mBundle = savedInstanceState;
        mTitleBar = new TitleBar(ModifyPwdEnterViewFragment.this, mRootView, savedInstanceState);
        mTitleBar.setTitleRes(R.string.qihoo_accounts_modify_pwd_title);
        mModifyPwdPhoneBtn = (Button) mRootView.findViewById(R.id.reset_pwd_phone_btn);
        mModifyPwdEmailBtn = (Button) mRootView.findViewById(R.id.reset_pwd_email_btn);

        mModifyPwdPhoneBtn.setOnClickListener(this);
        mModifyPwdEmailBtn.setOnClickListener(this);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_modify_pwd_enter, container, false);
        } else {
            ViewParent p = mRootView.getParent();
            if (p != null) {
                ((ViewGroup) p).removeView(mRootView);
            }
        }
        // Runs on every onCreateView, so mBundle is refreshed and the click listeners are rebound
        // each time.
        initViews(savedInstanceState);
        return mRootView;
    }

    @Override
    public boolean isNotShowBack() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Routes by view id. A click from any other view does nothing.
        if(view.getId()==R.id.reset_pwd_phone_btn){
            showView("qihoo_account_modify_password_view",mBundle);
        }else if(view.getId()==R.id.reset_pwd_email_btn){
            showView("qihoo_account_modify_password_email_view",mBundle);
        }
    }
}
