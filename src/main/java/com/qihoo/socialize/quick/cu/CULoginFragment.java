/*
 * Builds the one-tap login page view and lets presenters fill it in. onCreateView inflates the
 * layout on its first call only, wires its clicks and reads the protocol checkbox flags from the
 * args bundle. The presenters named in PageHandlers then call the view methods:
 * setLoginButtonText, setLoginListener, setProtocolView and the dialog methods. The login bundle
 * (mArgsBundle), the host container (mContainer) and the root view are shared by all of these.
 * Overlay pages (other-login, license prompt, phone-difference prompt) are shown through
 * PageViewManager into a container chosen by the full-page flag, and onBackPressed removes them.
 */
package com.qihoo.socialize.quick.cu;

import android.os.Bundle;
import android.os.Handler;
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
import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.view.AuthButtonView;
import com.qihoo360.accounts.ui.base.view.ThirdPartyAuthHandler;
import com.qihoo360.accounts.ui.base.view.ThirdPartyLoginView;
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

@PageHandlers({CULoginPresenter.class, AuthLoginByAutoCompleteInfoPresenter.class})
public class CULoginFragment extends BasePage implements ThirdPartyLoginView, AuthButtonView {

    // Same bundle object passed to onCreateView; initViews and the more-ways click handler write
    // keys into it, and it is forwarded to the SMS page and the other-login dialog.
    private Bundle mArgsBundle;
    // Container given to onCreateView; the dialog methods show overlays in it or in one of its
    // ancestors.
    private ViewGroup mContainer;

    private View mRootView;

    private TextView tvTips;
    private TextView tvPhoneNumber;
    private TextView tvChangeLogin;
    private TextView tvChangeLoginWay;
    private ProtocolView mProtocolView;
    private String[] mLicenses;
    private Button mLoginBtn;

    // Set once in initViews (default true) and read by setProtocolView, so initViews must run
    // before setProtocolView.
    private boolean mShowProtocolCheckbox;
    // Initial checkbox state from the args (default false); used only when the checkbox is shown.
    private boolean mPickProtocolCheckbox;

    // Kept so that a listener set later through setAuthClickListener can still reach an already
    // open dialog.
    private OtherLoginView mAuthLoginDialogView;
    private AuthClickListener mAuthClickListener;

    // Created with the Looper of the constructing thread, so the delayed phone-diff dialog runs on
    // that thread.
    private Handler mHandler = new Handler();

    // Margins are given in dp and converted to pixels; the casts need the phone row and login
    // button to sit in LinearLayouts and the more_way view in a RelativeLayout.
    private void handleSmallSize() {
        RelativeLayout rvPhoneNumber = (RelativeLayout) mRootView.findViewById(R.id.rv_mobile);
        LinearLayout.LayoutParams phoneNumberLayoutParams = (LinearLayout.LayoutParams) rvPhoneNumber.getLayoutParams();
        phoneNumberLayoutParams.setMargins(0, DensityUtils.dip2px(getAppViewActivity(), 32), 0, 0);
        rvPhoneNumber.setLayoutParams(phoneNumberLayoutParams);

        // Local lookup that hides the mLoginBtn field; only layout params are changed here.
        Button mLoginBtn = (Button) mRootView.findViewById(R.id.login_btn);
        LinearLayout.LayoutParams loginBtnLayoutParams = (LinearLayout.LayoutParams) mLoginBtn.getLayoutParams();
        loginBtnLayoutParams.setMargins(DensityUtils.dip2px(getAppViewActivity(), 30), DensityUtils.dip2px(getAppViewActivity(), 16), DensityUtils.dip2px(getAppViewActivity(), 30), 0);
        mLoginBtn.setLayoutParams(loginBtnLayoutParams);

        // Despite the local name, this adjusts the view with id qihoo_accounts_umc_more_way, not
        // the field tvChangeLogin.
        TextView tvChangeLogin = (TextView) mRootView.findViewById(R.id.qihoo_accounts_umc_more_way);
        RelativeLayout.LayoutParams tvChangeLoginLayoutParams = (RelativeLayout.LayoutParams) tvChangeLogin.getLayoutParams();
        tvChangeLoginLayoutParams.setMargins(0, DensityUtils.dip2px(getAppViewActivity(), 40), 0, 0);
        tvChangeLogin.setLayoutParams(tvChangeLoginLayoutParams);
    }

    private void initAccountLoginTV() {
        tvTips = (TextView) mRootView.findViewById(R.id.qihoo_accounts_umc_login_tips);
        tvTips.setText(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_umc_login_cu_tips));
    }

    private void initViews(Bundle args) {
        ResourceUtils.setViewBackground(getAppViewActivity(), mRootView, "qihoo_account_view_bg");
        // Writes into the caller's bundle, which is also mArgsBundle, so every page and dialog
        // later given mArgsBundle sees this page name.
        args.putString("qihoo_account_current_page", "qihoo_account_umc_cu_login_view");

        boolean isFullPage = args.getBoolean("qihoo_account_is_full_page", false);
        // Needs mRootView already inflated, because it looks up the login button inside it.
        initFullConfigure(isFullPage);

        TitleController titleBar = new TitleController(this, mRootView, args);
        if (isFullPage) {
            titleBar.setTitle("");
        } else {
            titleBar.setTitleChecked(mArgsBundle, "qihoo_accounts_umc_login_title", R.string.qihoo_accounts_umc_login, false);
        }

        mLoginBtn = (Button) mRootView.findViewById(R.id.login_btn);
        tvPhoneNumber = (TextView) mRootView.findViewById(R.id.qihoo_accounts_umc_phone_number);
        tvChangeLogin = (TextView) mRootView.findViewById(R.id.qihoo_accounts_tv_change_login);
        tvChangeLoginWay = (TextView) mRootView.findViewById(R.id.qihoo_accounts_umc_more_way);

        tvChangeLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the SMS login page with the shared bundle; showPhoneDiffDialogView's
                // second button reaches this same handler through performClick.
                showView("qihoo_account_sms_phone_login_view", mArgsBundle);

                TraceReporter.getInstance().report("one_cu_changeLogin_button");
            }
        });

        tvChangeLoginWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current checkbox state and root height are stored before the dialog opens,
                // so the other-login page gets them in its args. This reads mProtocolView, so
                // setProtocolView must have run first.
                KeyboardUtils.hideKeyboard(mActivity);
                if (mArgsBundle != null) {
                    mArgsBundle.putBoolean("qihoo_account_protocol_checkbox_ischecked",
                            mProtocolView.isProtocolChecked());
                    mArgsBundle.putInt("qihoo_account_parent_height",
                            mRootView.getHeight());
                }

                showDialogView(mArgsBundle);

                TraceReporter.getInstance().report("one_cu_moreLogin_button");
            }
        });
        initAccountLoginTV();

        mShowProtocolCheckbox = args.getBoolean("qihoo_account_protocol_checkbox_isp",
                true);

        mPickProtocolCheckbox = args.getBoolean("qihoo_account_protocol_checkbox_ischecked",
                false);

        // Tapping anywhere on the background hides the soft keyboard.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(mActivity, mRootView);
            }
        });
    }

    /**
     * 获取弹窗ViewGroup, 是否全屏
     */
    private void showDialogView(Bundle args) {
        // Without a bundle there is nothing to read the full-page flag from, so no dialog is
        // shown.
        if (null == args) {
            return;
        }

        boolean isFullPage = args.getBoolean("qihoo_account_is_full_page", false);

        ViewGroup dialogContainer;
        if (!isFullPage) {
            // A non-full page covers the container's grandparent and a full page its parent, so
            // the dialog overlays the whole hosting area in either layout.
            dialogContainer = (ViewGroup) mContainer.getParent().getParent();
        } else {
            dialogContainer = (ViewGroup) mContainer.getParent();
        }

        mAuthLoginDialogView = (OtherLoginView) PageViewManager.getInstance()
                .showPage(this, dialogContainer,
                        "qihoo_account_other_login_dialog_view", args);

        // Re-applies a listener that was stored before the dialog existed; setAuthClickListener
        // covers the opposite order.
        mAuthLoginDialogView.setAuthClickListener(mAuthClickListener);
    }

    @Override
    public void onBackPressed() {
        // When getBackPressState is false, all three overlay pages this fragment can open are
        // removed; otherwise only the close action is traced.
        if (!getBackPressState()) {
            PageViewManager.getInstance().removePage(this, "qihoo_account_other_login_dialog_view");
            PageViewManager.getInstance().removePage(this, "qihoo_account_common_prompt_view");
            PageViewManager.getInstance().removePage(this, "qihoo_account_license_prompt_view");
        } else {
            TraceReporter.getInstance().report("one_cu_close_button");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        mArgsBundle = args;
        this.mContainer = container;
        // The view is inflated and wired once and then reused. Later calls only update mArgsBundle
        // and mContainer, so the protocol flags keep their first values.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_umc_login_view, container, false);
            initViews(args);
        } else {
            // A reused view may still be attached to its old parent and must be detached before it
            // can be added to the new container.
            ViewParent parent =  mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    /**
     * 显示手机号
     */
    @Override
    public void setLoginButtonText(String phoneNumber) {
        // The value goes into the phone-number text view; the login button's text is not changed.
        tvPhoneNumber.setText(phoneNumber);
    }

    /**
     * 设置登录按钮事件回调
     */
    @Override
    public void setLoginListener(final ActionCallback onClickListener) {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter's callback runs first, then the login click is traced.
                onClickListener.call();
                TraceReporter.getInstance().report("one_cu_login_button");
            }
        });
    }

    /**
     * 显示协议
     */
    @Override
    public void setProtocolView(String... licenses) {
        // Stored so that showLicenseDialogView can list the same licenses.
        mLicenses = licenses;
        mProtocolView = new ProtocolView(this,
                ResourceUtils.getString(mActivity, R.string.qihoo_accounts_umc_cu_login_license), mRootView, licenses);

        /* 是否显示复选框 */
        mProtocolView.setProtocolVisible(mShowProtocolCheckbox);
        mProtocolView.setCenteredLayout();

        if (!mShowProtocolCheckbox) {
            // 不显示复选框，默认为勾选
            mProtocolView.setProtocolChecked(true);
        } else {
            // 显示复选框，按传入的状态勾选
            if (mPickProtocolCheckbox) {
                mProtocolView.setProtocolChecked(true);
            } else {
                mProtocolView.setProtocolChecked(false);
            }
        }
    }

    /**
     * 授权监听
     */
    @Override
    public ThirdPartyAuthHandler getAuthListener(String type) {
        // The type argument is ignored; a new processor is created on every call.
        ThirdPartyAuthHandler authProcessor = new CULoginShowItem().getProcessor();
        return authProcessor;
    }

    /**
     * 在全屏兼容下，根据个性配置去定义一些属性
     */
    public void initFullConfigure(boolean isFullPage) {
        View loginButton = mRootView.findViewById(R.id.login_btn);
        // The login button's layout params must be QHRelativeLayout.PercentLayoutParams for this cast.
        QHRelativeLayout.PercentLayoutParams params = (QHRelativeLayout.PercentLayoutParams) loginButton.getLayoutParams();

        // Non-full pages get their height adjusted and the login button placed at 0.50 vertical
        // percent; full pages use 0.43.
        if (!isFullPage) {
            ViewHeightHelper.adjustHeightForPage(getAppViewActivity(), this, mRootView);
            params.verticalPercent = 0.50;
        } else {
            params.verticalPercent = 0.43;
        }

        loginButton.setLayoutParams(params);
    }

    @Override
    public boolean isProtocolChecked() {
        if (mProtocolView != null) {
            return mProtocolView.isProtocolChecked();
        }

        // Before setProtocolView has created the protocol view, the protocol counts as accepted.
        return true;
    }

    /**
     * 展开协议dialog
     */
    @Override
    public void showLicenseDialogView(Bundle args, Object onClickEvent) {
        ViewGroup dialogContainer;

        boolean isFullPage = args.getBoolean("qihoo_account_is_full_page", false);
        if (!isFullPage) {
            // Unlike the other-login dialog, a non-full page shows the license prompt in the
            // container itself, and a full page in its parent.
            dialogContainer = mContainer;
        } else {
            dialogContainer = (ViewGroup) mContainer.getParent();
        }

        LicensePromptView promptDialog = (LicensePromptView) PageViewManager.getInstance()
                .showPage(this, dialogContainer,
                        "qihoo_account_license_prompt_view", args);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) promptDialog.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        // Matches the root view's current height, which is 0 if the page has not been laid out
        // yet.
        layoutParams.height = mRootView.getHeight();

        // 协议
        promptDialog.setLinkedContent(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_umc_cu_login_license), mLicenses);
        // The click handler is installed only when the event is a CommonPromptView.ClickListener.
        if (onClickEvent instanceof CommonPromptView.ClickListener) {
            promptDialog.setOnClickEvent(new CommonPromptView.ClickListener() {
                @Override
                public void onClick(View v, int flag) {
                    ((CommonPromptView.ClickListener) onClickEvent).onClick(v, flag);
                    switch (flag) {
                        case 1:
                            break;
                        case 2:
                            if (mProtocolView != null) {
                                mProtocolView.setProtocolChecked(true);
                            }

                            break;
                    }
                }
            });
        }
    }

     /**
     * 号码不同弹窗
     */
    @Override
    public void showPhoneDiffDialogView(final Bundle args) {
        // Guards the delayed post; mHandler is assigned at construction.
        if (null == mHandler) {
            return;
        }

        // The dialog is built 500 ms after the call, so args and mContainer are read when the
        // Runnable runs, not when it is posted.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup dialogContainer;

                boolean isFullPage = args.getBoolean("qihoo_account_is_full_page", false);
                if (!isFullPage) {
                    dialogContainer = mContainer;
                } else {
                    dialogContainer = (ViewGroup) mContainer.getParent();
                }

                CommonPromptView mCommonPromptView = (CommonPromptView) PageViewManager.getInstance()
                        .showPage(CULoginFragment.this, dialogContainer,
                                "qihoo_account_common_prompt_view", args);

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCommonPromptView.getLayoutParams();
                layoutParams.gravity = Gravity.BOTTOM;

                // 非全屏时由代码控制高度
                if (!isFullPage) {
                    ViewHeightHelper.adjustHeightForPage(getAppViewActivity(), CULoginFragment.this, mCommonPromptView);
                }

                // 弹窗按钮内容
                mCommonPromptView.setButtonTexts(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_phone_diff_button1),
                        ResourceUtils.getString(mActivity, R.string.qihoo_accounts_phone_diff_button2));

                // 弹窗内容
                mCommonPromptView.setContent(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_phone_diff_dialog_content));

                // 弹窗点击事件
                mCommonPromptView.setOnClickEvent(new CommonPromptView.ClickListener() {
                    @Override
                    public void onClick(View v, int flag) {
                        // Flag 1 clicks the login button again, so the presenter's login callback
                        // runs again and the click is traced. Flag 2 clicks the change-login text,
                        // which opens the SMS page.
                        switch (flag) {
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
                        }
                    }
                });
            }
        }, 500);
    }

    @Override
    public void setAuthClickListener(AuthClickListener mAuthClickListener) {
        // Stored for dialogs opened later and pushed at once into a dialog that is already open.
        this.mAuthClickListener  = mAuthClickListener;
        if(mAuthLoginDialogView != null) {
            mAuthLoginDialogView.setAuthClickListener(mAuthClickListener);
        }
    }
}
