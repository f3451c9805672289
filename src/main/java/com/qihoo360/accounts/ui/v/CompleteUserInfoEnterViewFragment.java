/*
 * Shows the entry page for completing account info, with one button for completing it by phone and
 * one by email. Each button, and the jump view, only forwards taps to a callback the presenter
 * installs; the page's own logic is choosing, from the Bundle flag, a full-page title with
 * subtitle or a compact title. The root view is inflated once and reused, being detached from any
 * previous parent first.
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
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.CompleteUserInfoEnterPresenter;
import com.qihoo360.accounts.ui.base.view.CompleteInfoView;
import com.qihoo360.accounts.ui.widget.TitleBar;
import com.qihoo360.accounts.ui.widget.TitleController;

/***********************************************************************
 * <註釋> 【完善帳號個人信息】
 *
 * </br>
 *
 ***********************************************************************/
@PageHandlers(CompleteUserInfoEnterPresenter.class)
public class CompleteUserInfoEnterViewFragment extends BasePage implements CompleteInfoView {

    private View mRootView;
    private TitleBar mTitleBar;
    private View mcompletePhoneBtn;
    private View mcompleteEmailBtn;
    private View mJumpView;
    private Bundle mBundle;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_complete_userinfo_enter, container, false);

            initViews(bundle);
        } else {
            // A view can have only one parent, so the cached root must leave its old container
            // before it is returned for the new one.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void initViews(Bundle bundle) {
        mBundle = bundle;

        // A missing flag means false, giving the compact title without the subtitle.
        boolean isFullPage = bundle.getBoolean("qihoo_account_is_full_page", false);

        TitleController controller = new TitleController(this, mRootView, bundle);

        if (isFullPage) {

            controller.setTitleChecked(bundle, "", R.string.qihoo_accounts_complete_user_info_enter, true);
            controller.setSubTitle(bundle,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_complete_user_info_content));

        } else {
            controller.setTitleChecked(bundle, "", R.string.qihoo_accounts_complete_user_info_enter, false);
        }

        mcompletePhoneBtn = mRootView.findViewById(R.id.complete_phone_btn);
        mcompleteEmailBtn = mRootView.findViewById(R.id.complete_email_btn);

        // The jump view keeps the visibility the layout gives it until setJumpBtnVisibility is
        // called.
        mJumpView = mRootView.findViewById(R.id.qihoo_accounts_bind_phone_jump);
    }

    @Override
    public boolean isNotShowBack() {
        return false;
    }

    @Override
    public void setCompletePhoneListener(ActionCallback callback) {
        // Each setter wraps the callback in a new click listener, replacing any listener set
        // earlier on that view.
        mcompletePhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public void setCompleteEmailListener(ActionCallback callback) {
        mcompleteEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public void setJumpClickListener(ActionCallback callback) {
        mJumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public void setJumpBtnVisibility(int visibility) {
        mJumpView.setVisibility(visibility);
    }

}
