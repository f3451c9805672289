/*
 * Shows the address of an email awaiting activation and a button that runs an activation action
 * supplied from outside through the view interface. The layout is inflated once and kept in
 * fields, so setEmail and setActiveAction only work after onCreateView has run.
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
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.RegisterEmailActivePresenter;
import com.qihoo360.accounts.ui.base.view.ActiveEmailView;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.widget.TitleBar;

@PageHandlers(RegisterEmailActivePresenter.class)
public class RegisterEmailActiveViewFragment extends BasePage implements ActiveEmailView {

    private View mRootView;
    private TextView mEmailTV;
    private Button mActiveBtn;

    /**
     * Runs only on the first inflation; it fills the fields that setEmail and setActiveAction
     * read.
     */
    private void initViews(Bundle args) {
        TitleBar title = new TitleBar(this, mRootView, args);
        title.setTitleRes(R.string.qihoo_accounts_dialog_error_active_title);

        mEmailTV = (TextView) mRootView.findViewById(R.id.register_email_addr);
        mActiveBtn = (Button) mRootView.findViewById(R.id.register_email_submit);
        // The enter key is routed through a click on the button, so it runs whatever listener
        // setActiveAction installed.
        InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                mActiveBtn.performClick();
            }
        });

    }

    @Override
    public void setEmail(String email) {
        mEmailTV.setText(email);
    }

    @Override
    public void setActiveAction(final ActionCallback callback) {
        mActiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a null callback the click does nothing.
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        // The root view is built once and reused on later calls, which keeps the views and
        // listeners already set.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_register_email_active, container, false);
            initViews(args);
        } else {
            // A reused view may still sit in its old parent, and Android rejects adding a view
            // that already has one, so it is detached first.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(mRootView);
            }
        }
        return mRootView;
    }
}
