/*
 * Drives the shared top bar of an account page. The constructor finds the title, back, close, help
 * and loading views in the page's root view, decides which of back and close are visible, and
 * wires their clicks. Close finishes the hosting activity and help opens the in-app web page. Both
 * then report a tracking event keyed by the page name taken from the bundle. The close listener
 * and any listener installed by setBackClickListener share one click timestamp for debouncing,
 * while showLoading and hideLoading toggle the spinner and hide or restore the help entry
 * together.
 */
package com.qihoo360.accounts.ui.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.WebArgs;

import app.qos.TraceReporter;

public class TitleBar {
    private static final String KEY_QIHOO_ACCOUNT_HELP_URL = "qihoo_account_help_url";

    private TextView mTitleView;
    private View mRootView;
    private View mLoading;
    private View mCloseView;

    private View mBackView;
    private RelativeLayout mTitleBarLayout;
    private View mRightView;
    private View mRightTextView;

    /**
     * Help page address from the bundle; when it is null or empty, the help click falls back to a
     * built-in address.
     */
    private String mProblem_url;

    /**
     * Hosting page that every listener here calls back into for the activity, navigation and its
     * key, so it must be non-null from construction on.
     */
    private BasePage mViewFragment;
    /**
     * Page name read from the bundle's qihoo_account_current_page. It stays null when the bundle
     * is null or the constructor returns early, and then no tracking event is sent.
     */
    private String mCurrentPage;
    /**
     * Written as a side effect of isHideTitleBarCloseImg and by the constructor's branches; true
     * means the close view is hidden and its listener detached.
     */
    private boolean mIsHideCloseImg;

    /**
     * Debounced through isFastClick, then hides the soft keyboard, finishes the whole hosting
     * activity rather than stepping back one page, and reports the close event for the current
     * page.
     */
    private final View.OnClickListener mCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /* 检测快速点击 */
            if (isFastClick()) {
                return;
            }
            if (mRootView != null) {
                KeyboardUtils.hideKeyboard(mViewFragment.getAppViewActivity(), mRootView);
            }
            mViewFragment.getAppViewActivity().finishActivity();
            trackClose(mCurrentPage);
        }
    };

    private final View.OnClickListener mRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds the web page arguments from a localized title and the page's help address,
            // then marks the bundle with the web view page's own name. Unlike close, this click is
            // not debounced.
            Bundle bundle = WebArgs.create(
                    ResourceUtils.getString(mViewFragment.getAppViewActivity(), R.string.qihoo_accounts_multi_bind_web_title),
                    !TextUtils.isEmpty(mProblem_url) ? mProblem_url : "https://help.example/findpwdwap/customerhelper?client=app");
            bundle.putString("qihoo_account_current_page", "qihoo_account_web_view");
            mViewFragment.showView("qihoo_account_web_view", bundle);
            trackHelp(mCurrentPage);
        }
    };

    /**
     * Shared by the close listener and the listener from setBackClickListener, so a click on
     * either one also blocks the other for a second.
     */
    private long mOldClickTime = 0;

    /**
     * Returns false and records the time when more than 1000 ms have passed since the last
     * accepted click, else returns true. Rejected clicks do not move the timestamp: after an
     * accepted click at 5000 ms, a click at 5600 is dropped (600 ≤ 1000) and one at 6001 passes.
     * The initial 0 lets the first click through.
     */
    private boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mOldClickTime > 1000) {
            mOldClickTime = currentTime;
            return false;
        }
        return true;
    }

    /**
     * The root view must contain the back, right, close, loading and right-text views, since each
     * is used without a null check. The bundle may be null; then the close view stays visible when
     * the page hides back, and the help address, page name and show-help flag keep their defaults.
     */
    public TitleBar(BasePage viewFragment, View rootView, Bundle bundle) {

        mRootView = rootView;
        mViewFragment = viewFragment;

        mTitleBarLayout = (RelativeLayout) mRootView.findViewById(R.id.qihoo_accounts_top_title_layout);
        mTitleView = (TextView) mRootView.findViewById(R.id.qihoo_accounts_top_title);
        mBackView = mRootView.findViewById(R.id.qihoo_accounts_top_back);

        mRightView = mRootView.findViewById(R.id.qihoo_accounts_top_right);
        mRightView.setOnClickListener(mRightClickListener);
        // Default back action, with no debounce. setBackClickListener replaces it.
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewFragment.backView();
            }
        });
        mLoading = mRootView.findViewById(R.id.qihoo_accounts_top_loading);
        mRightTextView = mRootView.findViewById(R.id.qihoo_accounts_top_right_text);
        /* 设置关闭按钮 */
        mCloseView = mRootView.findViewById(R.id.qihoo_accounts_top_close);
        mCloseView.setOnClickListener(mCloseClickListener);

        // Three cases, and isHideTitleBarCloseImg runs only when the page hides back: back and
        // close both hidden; back hidden with close shown; or back shown with close hidden. In the
        // first case the early return skips reading the bundle, so mProblem_url and mCurrentPage
        // stay null.
        if (viewFragment.isNotShowBack() && isHideTitleBarCloseImg(bundle)) {
            mCloseView.setVisibility(View.GONE);
            mBackView.setVisibility(View.GONE);
            return;
        } else if (viewFragment.isNotShowBack()) {
            // 无返回键
            mBackView.setVisibility(View.GONE);
            mIsHideCloseImg = false;
        } else {
            mBackView.setVisibility(View.VISIBLE);
            mIsHideCloseImg = true;
        }

        if (mIsHideCloseImg) {
            mCloseView.setVisibility(View.GONE);
            // With the listener detached, the hidden close view cannot finish the activity;
            // setCloseViewToBack can install a new one later.
            mCloseView.setOnClickListener(null);
        }

        if (bundle != null) {

            mProblem_url = bundle.getString(KEY_QIHOO_ACCOUNT_HELP_URL);
            // The help entry stays unless the bundle explicitly sets qihoo_account_show_help to
            // false; a missing key counts as true.
            if (!bundle.getBoolean("qihoo_account_show_help", true)) {
                showRightTextView(false);
            }
            mCurrentPage = bundle.getString("qihoo_account_current_page");
        }
    }

    /**
     * Returns true only for a full-page launch that also asks to hide the close image, and never
     * for the page keyed qihoo_account_bind_mobile. Missing keys read as false, and the answer is
     * also stored in mIsHideCloseImg.
     */
    private boolean isHideTitleBarCloseImg(Bundle bundle) {
        if (bundle == null) {
            mIsHideCloseImg = false;
            return mIsHideCloseImg;
        }

        // getKey() must not return null here, because equals is called on its result.
        boolean flag = mViewFragment.getKey().equals("qihoo_account_bind_mobile");

        mIsHideCloseImg = bundle.getBoolean("qihoo_account_is_full_page") &&
                bundle.getBoolean("qihoo_account_is_hide_close_img") && !flag;

        return mIsHideCloseImg;
    }

    /**
     * Visibility is set on the text view while the click listener goes on the separate right view,
     * so both change together. On the web view page the help entry is always hidden and
     * unclickable.
     */
    private void showRightTextView(boolean show) {

        if (show && !mViewFragment.getKey().equals("qihoo_account_web_view")) {
            mRightTextView.setVisibility(View.VISIBLE);
            mRightView.setOnClickListener(mRightClickListener);
        } else {
            mRightTextView.setVisibility(View.GONE);
            mRightView.setOnClickListener(null);
        }
    }

    /**
     * Reports one fixed event name per known page name; a null or empty page name, or any page not
     * listed, reports nothing. Several register, bind and reset pages report events named as back
     * buttons, even though this runs from the close click.
     */
    private void trackClose(String currentPage) {
        if (TextUtils.isEmpty(currentPage)) {
            return;
        }
        switch (currentPage) {
            case "qihoo_account_login_view":
                // 账号登录页关闭
                TraceReporter.getInstance().report("accountLogin_close_button");
                break;
            case "qihoo_account_sms_phone_login_view":
                // 短信登录页关闭
                TraceReporter.getInstance().report("smsLogin_close_button");

                break;
            case "qihoo_account_sms_verify_view":
                // 短信登录（忘记密码）-验证手机页关闭
                TraceReporter.getInstance().report("smsCaptcha_close_button");

                break;
            case "qihoo_account_phone_pwd_login_view":
                //手机号登录、手机号验证码登录关闭
                TraceReporter.getInstance().report("mobileLoign_close_button");

                break;
            case "qihoo_account_sms_captcha_verify_view":
                // 短信登录（忘记密码）先请求图片验证码页关闭
                TraceReporter.getInstance().report("picCaptcha_close_button");

                break;
            case "qihoo_account_umc_cm_login_view":
                //移动一键登录 关闭按钮
                TraceReporter.getInstance().report("one_cm_close_button");
                break;
            case "qihoo_account_umc_cu_login_view":
                //联通一键登录 关闭按钮
                TraceReporter.getInstance().report("one_cu_close_button");
                break;
            case "qihoo_account_umc_ct_login_view":
                //电信一键登录 关闭按钮
                TraceReporter.getInstance().report("one_ct_close_button");
                break;
            case "qihoo_account_complete_user_enter_info":
                // 补充个人信息页返回按钮
                TraceReporter.getInstance().report("supply_back_button");

                break;
            case "qihoo_account_bind_mobile":
                // 绑定手机号码返回按钮
                TraceReporter.getInstance().report("bindMobile_back_button");
                break;
            case "qihoo_account_mobile_register_input":
                //手机号快速注册-输入手机号页返回按钮
                TraceReporter.getInstance().report("mobileRegister_back_button");

                break;
            case "qihoo_account_mobile_register":
                //手机号快速注册-验证码页返回按钮
                TraceReporter.getInstance().report("mobileSms_back_button");

                break;
            case "qihoo_account_email_register_input":
                //邮箱快速注册-输入邮箱页返回按钮
                TraceReporter.getInstance().report("emailRegister_back_button");

                break;
            case "qihoo_account_email_register":
                //邮箱快速注册-邮件页返回按钮
                TraceReporter.getInstance().report("emailSms_back_button");

                break;
            case "qihoo_account_find_pwd_input":
                //手机重置密码-输入手机页返回按钮
                TraceReporter.getInstance().report("mobileRePwd_back_button");

                break;
            case "qihoo_account_find_pwd":
                //手机重置密码-短信页返回按钮
                TraceReporter.getInstance().report("mobileRePwdSms_back_button");

                break;
            case "qihoo_account_find_pwd_other_input":
                //邮件重置密码-输入邮箱返回按钮
                TraceReporter.getInstance().report("emailRePwd_back_button");

                break;
            case "qihoo_account_find_pwd_other":
                //邮件重置密码-短信页返回按钮
                TraceReporter.getInstance().report("emailRePwdSms_back_button");

                break;
            default:
                break;
        }
    }

    /**
     * Same mapping style as trackClose, but for help clicks. The lists differ:
     * qihoo_account_bind_email_view is tracked only here, and
     * qihoo_account_sms_captcha_verify_view only on close.
     */
    private void trackHelp(String currentPage) {
        if (TextUtils.isEmpty(currentPage)) {
            return;
        }
        switch (currentPage) {
            case "qihoo_account_login_view":
                //帐号登录页 帮助
                TraceReporter.getInstance().report("accountLogin_help_button");
                break;
            case "qihoo_account_sms_phone_login_view":
                //短信登录页 帮助
                TraceReporter.getInstance().report("smsLogin_help_button");
                break;
            case "qihoo_account_sms_verify_view":
                //短信登录页第二页 帮助
                TraceReporter.getInstance().report("smsCaptcha_help_button");
                break;
            case "qihoo_account_phone_pwd_login_view":
                //手机号登录\手机号验证码登录页帮助
                TraceReporter.getInstance().report("mobileLogin_help_button");
                break;
            case "qihoo_account_umc_cm_login_view":
                //移动一键登录 帮助
                TraceReporter.getInstance().report("one_cm_help_button");
                break;
            case "qihoo_account_umc_cu_login_view":
                //联通一键登录 帮助
                TraceReporter.getInstance().report("one_cu_help_button");

                break;
            case "qihoo_account_umc_ct_login_view":
                //电信一键登录 帮助
                TraceReporter.getInstance().report("one_ct_help_button");

                break;
            case "qihoo_account_complete_user_enter_info":
                // 补充个人信息页帮助按钮
                TraceReporter.getInstance().report("supply_help_button");

                break;
            case "qihoo_account_bind_mobile":
                // 绑定手机号码帮助按钮
                TraceReporter.getInstance().report("bindMobile_help_button");
                break;
            case "qihoo_account_bind_email_view":
                // 绑定邮箱帮助按钮
                TraceReporter.getInstance().report("bindEmail_help_button");
                break;
            case "qihoo_account_mobile_register_input":
                //手机号快速注册-输入手机号页帮助按钮
                TraceReporter.getInstance().report("mobileRegister_help_button");
                break;
            case "qihoo_account_mobile_register":
                //手机号快速注册-验证码页帮助按钮
                TraceReporter.getInstance().report("mobileSms_help_button");

                break;
            case "qihoo_account_email_register_input":
                //邮箱快速注册-输入邮箱页帮助按钮
                TraceReporter.getInstance().report("emailRegister_help_button");

                break;
            case "qihoo_account_email_register":
                //邮箱快速注册-邮件页帮助按钮
                TraceReporter.getInstance().report("emailSms_help_button");

                break;
            case "qihoo_account_find_pwd_input":
                //手机重置密码-输入手机页帮助
                TraceReporter.getInstance().report("mobileRePwd_help_button");

                break;
            case "qihoo_account_find_pwd":
                //手机重置密码-短信页帮助
                TraceReporter.getInstance().report("mobileRePwdSms_help_button");

                break;
            case "qihoo_account_find_pwd_other_input":
                //邮件重置密码-输入邮箱帮助
                TraceReporter.getInstance().report("emailRePwd_help_button");

                break;
            case "qihoo_account_find_pwd_other":
                //邮件重置密码-短信页帮助
                TraceReporter.getInstance().report("emailRePwdSms_help_button");

                break;
            default:
                break;
        }
    }

    /**
     * Replaces the back view's listener, including the constructor's default, with one debounced
     * through the same timestamp as close. With a null listener, clicks do nothing yet still start
     * the one-second window.
     */
    public void setBackClickListener(final View.OnClickListener backClickListener) {
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 检测快速点击 */
                if (isFastClick()) {
                    return;
                }
                if (backClickListener != null) {
                    backClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Makes the close view act as back: it steps back one page with no debounce, keyboard hiding
     * or tracking. It re-attaches a listener even if the constructor had removed one.
     */
    public void setCloseViewToBack() {
        mBackView.setVisibility(View.GONE);
        mCloseView.setVisibility(View.VISIBLE);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewFragment.backView();
            }
        });
    }

    /**
     * Null and empty titles both clear the text.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        } else {
            mTitleView.setText("");
        }
    }

    public String getCurrentShowTitle() {
        return mTitleView.getText().toString();
    }

    /**
     * Any id of 0 or below clears the title; positive ids are resolved through ResourceUtils.
     */
    public void setTitleRes(int title) {
        if (title > 0) {
            ResourceUtils.setText(mTitleView, title);
        } else {
            mTitleView.setText("");
        }
    }

    public void setTitleBold() {
        mTitleView.getPaint().setFakeBoldText(true);
    }

    /**
     * Hides the help entry and detaches its click while the spinner shows.
     */
    public void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
        showRightTextView(false);
    }

    /**
     * Restores the help entry through showRightTextView(true), which still keeps it hidden on the
     * web view page.
     */
    public void hideLoading() {
        mLoading.setVisibility(View.GONE);
        showRightTextView(true);
    }
}
