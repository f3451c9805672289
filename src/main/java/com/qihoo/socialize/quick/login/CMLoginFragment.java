/*
 * Builds a one-tap login page: a phone-number label, a login button, a "change login" link, a
 * "more ways" link and a protocol checkbox. onCreateView inflates the layout once and calls
 * initViews, which reads the page flags from the bundle. The presenters named in PageHandlers then
 * call setProtocolView, setLoginListener and setLoginButtonText, and these need the views and
 * flags that initViews has already set. The bundle is shared and changed in place: initViews and
 * the "more ways" click write keys into it. That same bundle is then handed to the overlay pages
 * that PageViewManager opens above this one.
 */
package com.qihoo.socialize.quick.login;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.AuthButtonView;
import com.qihoo360.accounts.ui.base.view.ClickableView;
import com.qihoo360.accounts.ui.base.view.ThirdPartyAuthHandler;
import com.qihoo360.accounts.ui.base.view.ThirdPartyLoginView;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.LoginWayPresenter;
import com.qihoo360.accounts.ui.util.DensityUtils;
import com.qihoo360.accounts.ui.util.PageViewManager;
import com.qihoo360.accounts.ui.util.ViewHeightHelper;
import com.qihoo360.accounts.ui.v.CommonPromptView;
import com.qihoo360.accounts.ui.v.LicensePromptView;
import com.qihoo360.accounts.ui.v.OtherLoginView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.QHRelativeLayout;
import com.qihoo360.accounts.ui.widget.TitleController;

import app.qos.TraceReporter;

@PageHandlers({CMLoginPresenter.class, AuthLoginByAutoCompleteInfoPresenter.class, LoginWayPresenter.class})
public class CMLoginFragment extends BasePage implements ThirdPartyLoginView, AuthButtonView, ClickableView {
    private TextView tvChangeLogin;
    private TextView tvPhoneNumber;
    private TextView tvTips;
    private TextView tvChangeLoginWay;
    private ProtocolView mProtocolView;
    private Button mLoginBtn;
    // The same Bundle object that initViews writes into; click handlers later add the checkbox
    // state and the page height to it.
    private Bundle mArgsBundle;
    private ViewGroup mContainer;
    // License ids from setProtocolView, kept so that showLicenseDialogView can link the same
    // licenses.
    private String[] mLicenses;
    private View mRootView;
    private boolean mShowProtocolCheckbox;
    private boolean mPickProtocolCheckbox;
    // Kept so that a dialog created after setAuthClickListener still receives the listener in
    // showDialogView.
    private AuthClickListener mAuthClickListener;
    // The most recent "other login" overlay; setAuthClickListener forwards its listener to it when
    // the overlay exists.
    private OtherLoginView mAuthLoginDialogView;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        mArgsBundle = bundle;
        mContainer = container;
        // The root view is cached across calls, so initViews runs only on the first call. On later
        // calls a changed bundle is stored but never applied to the views.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_umc_login_view, mContainer, false);
            initViews(bundle);
        } else {
            // A cached root may still be attached to its old parent, and adding it to a new parent
            // would fail, so it is detached first.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    // Sets fixed dp margins: 32 dp above the mobile block, 30 dp on both sides and 16 dp above the
    // login button, and 40 dp above the "more ways" link. DensityUtils converts each dp value to
    // pixels for the current activity.
    private void handleSmallSize() {
        RelativeLayout rl = (RelativeLayout) mRootView.findViewById(R.id.rv_mobile);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl.getLayoutParams();
        layoutParams.setMargins(0, DensityUtils.dip2px(getAppViewActivity(), 32.0F), 0, 0);
        rl.setLayoutParams(layoutParams);

        Button tv = (Button) mRootView.findViewById(R.id.login_btn);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) tv.getLayoutParams();
        layoutParams1.setMargins(DensityUtils.dip2px(getAppViewActivity(), 30.0F), DensityUtils.dip2px(getAppViewActivity(), 16.0F), DensityUtils.dip2px(getAppViewActivity(), 30.0F), 0);
        tv.setLayoutParams(layoutParams1);


        final TextView tv1 = (TextView) mRootView.findViewById(R.id.qihoo_accounts_umc_more_way);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tv1.getLayoutParams();
        layoutParams2.setMargins(0, DensityUtils.dip2px(getAppViewActivity(), 40.0F), 0, 0);
        tv1.setLayoutParams(layoutParams2);


    }

    private void initAccountLoginTV() {
        tvTips = (TextView) mRootView.findViewById(R.id.qihoo_accounts_umc_login_tips);
        tvTips.setText(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_umc_login_cm_tips));
    }

    // The last two statements set the protocol flags that setProtocolView reads. The checkbox is
    // shown by default and left unchecked unless the bundle says otherwise.
    private void initViews(Bundle bundle) {

        ResourceUtils.setViewBackground(getAppViewActivity(), mRootView, "qihoo_account_view_bg");
        // Writes into the caller's bundle, so every page that later receives this bundle sees this
        // page as the current one.
        bundle.putString("qihoo_account_current_page", "qihoo_account_umc_cm_login_view");
        boolean isFullPage = bundle.getBoolean("qihoo_account_is_full_page", false);
        initFullConfigure(isFullPage);

        TitleController titleController = new TitleController(this, mRootView, bundle);
        if (isFullPage) {
            titleController.setTitle("");
        } else {
            titleController.setTitleChecked(mArgsBundle, "qihoo_accounts_umc_login_title", R.string.qihoo_accounts_umc_login, false);
        }
        mLoginBtn = (Button) mRootView.findViewById(R.id.login_btn);
        tvPhoneNumber = (TextView) mRootView.findViewById(R.id.qihoo_accounts_umc_phone_number);

        tvChangeLogin = (TextView) mRootView.findViewById(R.id.qihoo_accounts_tv_change_login);
        tvChangeLoginWay = (TextView) mRootView.findViewById(R.id.qihoo_accounts_umc_more_way);
        tvChangeLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showView("qihoo_account_sms_phone_login_view", mArgsBundle);
                TraceReporter.getInstance().report("one_cm_changeLogin_button");

            }
        });
        tvChangeLoginWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving the checkbox state under the same key that initViews reads for
                // mPickProtocolCheckbox lets the choice travel with the bundle to the dialog. The
                // root height is saved alongside it.
                if (mArgsBundle != null) {
                    mArgsBundle.putBoolean("qihoo_account_protocol_checkbox_ischecked", mProtocolView.isProtocolChecked());
                    mArgsBundle.putInt("qihoo_account_parent_height", mRootView.getHeight());
                }
                showDialogView(mArgsBundle);
                TraceReporter.getInstance().report("one_cm_moreLogin_button");
            }
        });

        initAccountLoginTV();

        mShowProtocolCheckbox = bundle.getBoolean("qihoo_account_protocol_checkbox_isp", true);
        mPickProtocolCheckbox = bundle.getBoolean("qihoo_account_protocol_checkbox_ischecked", false);
    }

    // Does nothing for a null bundle. Otherwise the overlay is attached two levels above the
    // container on a non-full page and one level above on a full page.
    private void showDialogView(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        ViewGroup parent = null;
        if (!bundle.getBoolean("qihoo_account_is_full_page", false)) {
            parent = (ViewGroup) mContainer.getParent().getParent();
        } else {
            parent = (ViewGroup) mContainer.getParent();
        }
        mAuthLoginDialogView = (OtherLoginView) PageViewManager
                .getInstance()
                .showPage(this, parent , "qihoo_account_other_login_dialog_view", bundle);
        mAuthLoginDialogView.setAuthClickListener(mAuthClickListener);
    }

    // The platform argument is ignored. Each call creates a new CmLoginShowItem and returns its
    // processor.
    @Override
    public ThirdPartyAuthHandler getAuthListener(String platform) {
        return new CmLoginShowItem().getProcessor();
    }

    // On a non-full page the page height is adjusted and the login button's verticalPercent is set
    // to 0.5. On a full page the height is not adjusted and the value is 0.43.
    public void initFullConfigure(boolean isFullPage) {
        final View loginBtn = mRootView.findViewById(R.id.login_btn);
        QHRelativeLayout.PercentLayoutParams layoutParams =
                (QHRelativeLayout.PercentLayoutParams) loginBtn.getLayoutParams();

        if (!isFullPage) {
            ViewHeightHelper.adjustHeightForPage(getAppViewActivity(), this, mRootView);
            layoutParams.verticalPercent = 0.5;
        } else {
            layoutParams.verticalPercent = 0.43;
        }

        loginBtn.setLayoutParams(layoutParams);
    }

    // Returns true until setProtocolView has created the view, so agreement counts as given before
    // any protocol view exists.
    @Override
    public boolean isProtocolChecked() {
        if (mProtocolView != null) {
            return mProtocolView.isProtocolChecked();
        }
        return true;
    }

    // When getBackPressState is false, the "other login" overlay is removed. When it is true, only
    // the close event is reported.
    @Override
    public void onBackPressed() {
        if (!getBackPressState()) {
            PageViewManager.getInstance().removePage(this, "qihoo_account_other_login_dialog_view");
        } else {
            TraceReporter.getInstance().report("one_cm_close_button");
        }
    }

    @Override
    public void setAuthClickListener(AuthClickListener authClickListener) {
        mAuthClickListener = authClickListener;
        if (mAuthLoginDialogView != null) {
            mAuthLoginDialogView.setAuthClickListener(mAuthClickListener);
        }
    }

    @Override
    public void setClickListener(ClickListener listener) {

    }

    @Override
    public void setLoginButtonText(String text) {
        tvPhoneNumber.setText(text);
    }

    @Override
    public void setLoginListener(final ActionCallback callback) {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
                TraceReporter.getInstance().report("one_cm_login_button");

            }
        });
    }

    // Needs mRootView and the flags from initViews. The checkbox ends up checked when it is hidden
    // or when the bundle pre-checked it. For example, shown with no pre-check gives unchecked,
    // while hidden always gives checked so a hidden box never blocks login.
    @Override
    public void setProtocolView(String... licenseIds) {
        mLicenses = licenseIds;
        mProtocolView =
                new ProtocolView(this,
                        ResourceUtils.getString(mActivity, R.string.qihoo_accounts_umc_cm_login_license), mRootView, licenseIds);
        mProtocolView.setProtocolVisible(mShowProtocolCheckbox);
        mProtocolView.setCenteredLayout();
        if (!mShowProtocolCheckbox) {
            mProtocolView.setProtocolChecked(true);
        } else {
            if (mPickProtocolCheckbox) {
                mProtocolView.setProtocolChecked(true);
            } else {
                mProtocolView.setProtocolChecked(false);
            }
        }
    }

    @Override
    public void showLicenseDialogView(Bundle bundle, Object clickEventInstance) {
        ViewGroup parent = null;
        // A non-full page uses the container itself, and a full page uses the container's parent.
        // The prompt is pinned to the bottom and given the root view's current height.
        if (!bundle.getBoolean("qihoo_account_is_full_page", false)) {
            parent = mContainer;
        } else {
            parent = (ViewGroup) mContainer.getParent();
        }
        LicensePromptView promptView =
                (LicensePromptView) PageViewManager.getInstance().showPage(this, parent,
                        "qihoo_account_license_prompt_view", bundle);
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) promptView.getLayoutParams();
        p.gravity = Gravity.BOTTOM;
        p.height = mRootView.getHeight();
        promptView.setLinkedContent(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_umc_cm_login_license), mLicenses);
        // A click object of any other type is ignored, so the prompt opens without a click
        // handler.
        if (clickEventInstance instanceof CommonPromptView.ClickListener) {
            promptView.setOnClickEvent((CommonPromptView.ClickListener) clickEventInstance);
        }
    }

    @Override
    public void showPhoneDiffDialogView(Bundle bundle) {
        ViewGroup parent = null;
        boolean isFullPage = bundle.getBoolean("qihoo_account_is_full_page", false);
        // Picks the parent as in showLicenseDialogView. Here the height is adjusted only for a
        // non-full page and is otherwise left unchanged.
        if (!isFullPage) {
            parent = mContainer;
        } else {
            parent = (ViewGroup) mContainer.getParent();
        }
        CommonPromptView promptView =
                (CommonPromptView) PageViewManager.getInstance().showPage(this, parent,
                        "qihoo_account_common_prompt_view", bundle);
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) promptView.getLayoutParams();
        p.gravity = Gravity.BOTTOM;

        if (!isFullPage) {
            ViewHeightHelper.adjustHeightForPage(getAppViewActivity(), this, promptView);
        }
        promptView.setButtonTexts(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_phone_diff_button1),
                ResourceUtils.getString(mActivity, R.string.qihoo_accounts_phone_diff_button2));
        promptView.setContent(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_phone_diff_dialog_content));
        promptView.setOnClickEvent(new CommonPromptView.ClickListener() {
            @Override
            public void onClick(View view, int index) {
                // Index 1 replays a tap on the login button, which runs the presenter callback and
                // reports the login event. Index 2 replays a tap on "change login", which opens
                // the SMS login page. Any other index does nothing.
                switch (index) {
                    case 1:
                        if (mLoginBtn != null) {
                            mLoginBtn.performClick();
                        }
                        break;
                    case 2:
                        if (tvChangeLogin != null) {
                            tvChangeLogin.performClick();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
