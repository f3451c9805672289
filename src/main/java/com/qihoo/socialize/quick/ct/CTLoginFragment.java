/*
 * Shows a one-tap phone-number login page: the inflated view holds a phone number text, a login
 * button, a protocol checkbox, a link to SMS login and a link that opens an other-login dialog.
 * The classes named in PageHandlers sit beside it, and it exposes itself through the
 * ThirdPartyLoginView and AuthButtonView methods it implements, which set listeners, protocol
 * names and the phone text. The Bundle passed as savedInstanceState is the page's shared config:
 * it is kept in mArgsBundle, read for full-page mode and checkbox defaults, and written to before
 * pages open. Overlay pages are added through PageViewManager to mContainer or one of its parents,
 * depending on full-page mode, and onBackPressed removes them. setProtocolView reads mRootView and
 * the checkbox flags, so it needs onCreateView to have run first.
 */
package com.qihoo.socialize.quick.ct;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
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

/**
 * 电信自动登录版
 */
@PageHandlers({CTLoginPresenter.class, AuthLoginByAutoCompleteInfoPresenter.class})
public class CTLoginFragment extends BasePage implements ThirdPartyLoginView, AuthButtonView {
    // Cached across onCreateView calls so the inflated page and its listeners are built only once.
    private View mRootView;
    private ViewGroup mContainer;
    private Button mLoginBtn;
    private ProtocolView mProtocolView;
    private String[] mLicenses;
    //第三方登录的dialog
    private OtherLoginView mAuthLoginDialogView;
    private AuthClickListener mAuthClickListener;
    //统一存储一键登录配置信息
    private Bundle mArgsBundle;
    private boolean mShowProtocolCheckbox;
    private boolean mPickProtocolCheckbox;
    private TextView tvTips;
    private TextView tvPhoneNumber;
    private TextView tvChangeLogin;
    private TextView tvChangeLoginWay;

    // Created with the fragment; showPhoneDiffDialogView posts the mismatch prompt on it 500 ms
    // late.
    private Handler mHandler = new Handler();

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bundle here is the page config, not saved state; initViews writes into it, so a null
        // bundle on first creation throws a NullPointerException.
        mArgsBundle = savedInstanceState;
        mContainer = container;
        // The first call inflates and wires the views; later calls reuse the cached view and first
        // detach it from its old parent, since a View with a parent cannot be added to another.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_umc_login_view, container, false);
            initViews(savedInstanceState);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ViewGroup parentContainer = (ViewGroup) parent;
                parentContainer.removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void initViews(Bundle args) {
        //设置背景
        ResourceUtils.setViewBackground(getAppViewActivity(), mRootView, "qihoo_account_view_bg");
        // Tags the shared bundle with this page's id before the title controller and other pages
        // read it.
        args.putString("qihoo_account_current_page", "qihoo_account_umc_ct_login_view");
        boolean fullConfig = args.getBoolean("qihoo_account_is_full_page", false);
        // Runs after inflation because it looks up the login button in mRootView.
        initFullConfigure(fullConfig);

        TitleController titleBar = new TitleController(this, mRootView, args);
        // Full-page mode shows an empty title; otherwise the title comes from the bundle key, with
        // the default string as fallback.
        if (fullConfig) {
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
                // Passes the same shared bundle on, so the SMS page gets this page's config.
                showView("qihoo_account_sms_phone_login_view", mArgsBundle);
                TraceReporter.getInstance().report("one_ct_changeLogin_button");
            }
        });

        tvChangeLoginWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(mActivity);
                // Stores the current checkbox state and the root height in the bundle before it is
                // handed to the dialog page.
                if (mArgsBundle != null) {
                    mArgsBundle.putBoolean("qihoo_account_protocol_checkbox_ischecked", mProtocolView.isProtocolChecked());
                    mArgsBundle.putInt("qihoo_account_parent_height", mRootView.getHeight());
                }
                showDialogView(mArgsBundle);
                TraceReporter.getInstance().report("one_ct_moreLogin_button");
            }
        });

        initAccountLoginTV();


        //登录协议
        mShowProtocolCheckbox = args.getBoolean("qihoo_account_protocol_checkbox_isp", true);
        mPickProtocolCheckbox = args.getBoolean("qihoo_account_protocol_checkbox_ischecked", false);

        //键盘的处理
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(mActivity, mRootView);
            }
        });
    }

    /**
     * 触发dialog的显示
     *
     * @param args 一键登录数据
     */
    private void showDialogView(Bundle args) {
        // Picks the host for the dialog: two parents above mContainer in embedded mode, one parent
        // in full-page mode.
        if (args == null) return;
        ViewGroup parentContainer;
        boolean fullConfig = args.getBoolean("qihoo_account_is_full_page", false);
        if (!fullConfig) {
            parentContainer = (ViewGroup) mContainer.getParent().getParent();
        } else {
            parentContainer = (ViewGroup) mContainer.getParent();
        }

        mAuthLoginDialogView = (OtherLoginView) PageViewManager.getInstance()
                .showPage(CTLoginFragment.this, parentContainer, "qihoo_account_other_login_dialog_view", args);
        // Hands over the listener stored so far; setAuthClickListener updates it if it changes
        // while the dialog is shown.
        mAuthLoginDialogView.setAuthClickListener(mAuthClickListener);
    }

    /**
     * 对小屏幕的特殊处理
     */
    private void handleSmallSize() {
        //手机号区域marginTop区间
        RelativeLayout mobileLayout = (RelativeLayout) mRootView.findViewById(R.id.rv_mobile);
        RelativeLayout.LayoutParams mobileLayoutParams = (RelativeLayout.LayoutParams) mobileLayout.getLayoutParams();
        // Top margins of 32, 16 and 40 dp are converted to pixels for the current screen density
        // before they are set.
        mobileLayoutParams.setMargins(0, DensityUtils.dip2px(getAppViewActivity(), 32), 0, 0);
        mobileLayout.setLayoutParams(mobileLayoutParams);

        //登录按钮marginTop区间
        Button loginButton = (Button) mRootView.findViewById(R.id.login_btn);
        RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams) loginButton.getLayoutParams();
        btnLayoutParams.setMargins(0, DensityUtils.dip2px(getAppViewActivity(), 16), 0, 0);
        loginButton.setLayoutParams(btnLayoutParams);

        TextView tvMoreWay = (TextView) mRootView.findViewById(R.id.qihoo_accounts_umc_more_way);
        RelativeLayout.LayoutParams moreWayLayoutParams = (RelativeLayout.LayoutParams) tvMoreWay.getLayoutParams();
        moreWayLayoutParams.setMargins(0, DensityUtils.dip2px(getAppViewActivity(), 40), 0, 0);
        tvMoreWay.setLayoutParams(moreWayLayoutParams);
    }

    private void initAccountLoginTV() {
        tvTips = (TextView) mRootView.findViewById(R.id.qihoo_accounts_umc_login_tips);
        // The tips text is loaded through ResourceUtils rather than set in the layout.
        tvTips.setText(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_umc_login_ct_tips));
    }

    @Override
    public void onBackPressed() {
        // When getBackPressState() is false, back closes any of the three overlay pages; when
        // true, back only logs the close event.
        if (!getBackPressState()) {
            PageViewManager.getInstance().removePage(this, "qihoo_account_other_login_dialog_view");
            PageViewManager.getInstance().removePage(this, "qihoo_account_common_prompt_view");
            PageViewManager.getInstance().removePage(this, "qihoo_account_license_prompt_view");
        } else {
            TraceReporter.getInstance().report("one_ct_close_button");
        }
    }

    @Override
    public void setLoginListener(final ActionCallback cb) {
        // The callback runs before the click is logged, so an exception thrown in cb.call() skips
        // the report.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb.call();
                //埋点：电信登录点击数据
                TraceReporter.getInstance().report("one_ct_login_button");
            }
        });
    }

    @Override
    public void setAuthClickListener(AuthClickListener cb) {
        // Kept in a field so a dialog opened later also gets it.
        this.mAuthClickListener = cb;
        //清除，重设listener
        if (mAuthLoginDialogView != null) {
            mAuthLoginDialogView.setAuthClickListener(cb);
        }
    }

    @Override
    public void setProtocolView(String... protocolNames) {
        this.mLicenses = protocolNames;
        // Uses mRootView and the flags read in initViews, so it must follow onCreateView.
        mProtocolView = new ProtocolView(CTLoginFragment.this,
                ResourceUtils.getString(mActivity, R.string.qihoo_accounts_umc_ct_login_license), mRootView, protocolNames);
        mProtocolView.setProtocolVisible(mShowProtocolCheckbox);
        mProtocolView.setCenteredLayout();
        // A hidden checkbox counts as checked; a shown one starts with the bundle value, e.g.
        // shown and ischecked=false starts unchecked.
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


    /**
     * @param callback 必须是 CommonPromptView.ClickListener 事件类型
     */
    @Override
    public void showLicenseDialogView(Bundle args, final Object callback) {
        ViewGroup parentContainer;
        boolean fullConfig = args.getBoolean("qihoo_account_is_full_page", false);
        // Unlike the other-login dialog, this prompt goes into mContainer itself in embedded mode
        // and into its direct parent in full-page mode.
        if (!fullConfig) {
            parentContainer = mContainer;
        } else {
            parentContainer = (ViewGroup) mContainer.getParent();
        }
        LicensePromptView promptDialog = (LicensePromptView) PageViewManager.getInstance()
                .showPage(CTLoginFragment.this, parentContainer,
                        "qihoo_account_license_prompt_view",
                        args);

        // The cast expects the host to give FrameLayout params; the prompt is pinned to the bottom
        // with the same height as this page's root view.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) promptDialog.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.height = mRootView.getHeight();
        promptDialog.setLinkedContent(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_umc_ct_login_license), mLicenses);
        // Any other callback type leaves the prompt with no click handler of its own.
        if (callback instanceof CommonPromptView.ClickListener) {
            promptDialog.setOnClickEvent(new CommonPromptView.ClickListener() {
                @Override
                public void onClick(View dialog, int which) {
                    ((CommonPromptView.ClickListener) callback).onClick(dialog, which);
                    // The caller's listener always runs first; button 2 then also ticks the
                    // checkbox, and button 1 adds nothing more.
                    switch (which) {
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



    @Override
    public void showPhoneDiffDialogView(final Bundle mArgsBundle) {
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean fullConfig = mArgsBundle.getBoolean("qihoo_account_is_full_page", false);
                    ViewGroup parentContainer;
                    if (!fullConfig) {
                        parentContainer = mContainer;
                    } else {
                        parentContainer = (ViewGroup) mContainer.getParent();
                    }
                    CommonPromptView promptDialog = (CommonPromptView) PageViewManager.getInstance()
                            .showPage(CTLoginFragment.this, parentContainer,
                                    "qihoo_account_common_prompt_view",
                                    mArgsBundle);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) promptDialog.getLayoutParams();
                    layoutParams.gravity = Gravity.BOTTOM;
                    // Only non-full-page mode resizes the dialog through adjustHeightForPage.
                    if (!fullConfig) {
                        ViewHeightHelper.adjustHeightForPage(getAppViewActivity(),CTLoginFragment.this, promptDialog);
                    }
                    promptDialog.setButtonTexts(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_phone_diff_button1),
                            ResourceUtils.getString(mActivity, R.string.qihoo_accounts_phone_diff_button2));
                    promptDialog.setContent(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_phone_diff_dialog_content));
                    promptDialog.setOnClickEvent(new CommonPromptView.ClickListener() {
                        @Override
                        public void onClick(View dialog, int which) {
                            // Button 1 reuses the login button's listener from setLoginListener;
                            // button 2 reuses the SMS-login link. Each is skipped if its view was
                            // never looked up.
                            switch (which) {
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
    }

    @Override
    public void setLoginButtonText(String text) {
        // Despite the method name, the text goes into the phone number view, not onto the login
        // button.
        tvPhoneNumber.setText(text);
    }

    @Override
    public ThirdPartyAuthHandler getAuthListener(String type) {
        // The type argument is ignored; each call builds a new CTLoginShowItem and returns its
        // processor.
        CTLoginShowItem showItem = new CTLoginShowItem();
        return showItem.getProcessor();
    }

    public void initFullConfigure(boolean fullConfigure) {
        //登录按钮
        View loginButton = mRootView.findViewById(R.id.login_btn);
        // The login button's layout params must be QHRelativeLayout percent params, or the cast
        // throws.
        QHRelativeLayout.PercentLayoutParams params = (QHRelativeLayout.PercentLayoutParams) loginButton.getLayoutParams();
        //非全屏时按钮位于父布局0.5的高度
        if (!fullConfigure) {
            ViewHeightHelper.adjustHeightForPage(getAppViewActivity(),this, mRootView);
            // The embedded page is also resized by ViewHeightHelper before the button is placed at
            // half height; full-page mode places it at 0.43.
            params.verticalPercent = 0.5;
        } else {
            params.verticalPercent = 0.43;
        }
        loginButton.setLayoutParams(params);
    }

    @Override
    public boolean isProtocolChecked() {
        // mProtocolView is null until setProtocolView runs.
        if (mProtocolView != null) {
            return mProtocolView.isProtocolChecked();
        } else {
            //不显示协议选择框视为同意
            return true;
        }
    }


}
