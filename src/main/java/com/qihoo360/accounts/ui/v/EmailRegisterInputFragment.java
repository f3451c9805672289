/*
 * Shows the email registration form: an email field with its suggestion dropdown turned off, a
 * protocol agreement view, a register button, and entries to phone registration and account login.
 * The presenter reads getEmail and isProtocolChecked, installs the register and phone-registration
 * callbacks, and calls back to open the verify, captcha or login pages. The register button is
 * enabled only while the email field has text, and Enter in it presses the button. Arguments from
 * the latest onCreateView are kept in mArgsBundle, which the title setup and the login entry read.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.EmailRegisterInputPresenter;
import com.qihoo360.accounts.ui.base.view.RegisterEmailView;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.widget.AccountInput;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.QAccountEditText;
import com.qihoo360.accounts.ui.widget.TitleController;

/***********************************************************************
 * <註釋> 【郵箱註冊】
 *
 * </br>
 *
 ***********************************************************************/
@PageHandlers(EmailRegisterInputPresenter.class)
public class EmailRegisterInputFragment extends BasePage implements RegisterEmailView {

    private View mRootView;
    private AccountInput mEmailInputView;
    private ProtocolView mProtocolView;
    private TextView mMobileRegisterTV;
    private TextView mAccountLoginTV;
    private Button mRegisterBtn;
    private Bundle mArgsBundle;
    private QAccountEditText mQAccountEdit;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        // Assigned before the inflate check so it holds the latest arguments even when the cached
        // view is reused; the login entry's click listeners read this field at click time.
        mArgsBundle = bundle;

        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_email_register_input, container, false);

            initViews(bundle);
        } else {
            // The cached root may still sit in its previous container; it is removed first because
            // a view cannot be added to a second parent.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    /**
     * 初始化賬號登錄按鈕
     */
    private void initAccountLoginTV() {

        mAccountLoginTV = mRootView.findViewById(R.id.account_login_btn);

        // 根據配置改變登錄按鈕
        boolean isHideAccountLogin = mArgsBundle.getBoolean("qihoo_account_is_hide_account_login", false);
        boolean isOnlyPhoneLogin = mArgsBundle.getBoolean("qihoo_account_is_only_phone_login", false);

        if (isHideAccountLogin) {
            mAccountLoginTV.setVisibility(View.GONE);
        } else {
            mAccountLoginTV.setVisibility(View.VISIBLE);

            // Which page the entry opens is fixed here, when the views are first built; flags in a
            // later Bundle do not rewire it.
            if (isOnlyPhoneLogin) {

                mAccountLoginTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 如果是僅手機登錄
                        showView("qihoo_account_phone_pwd_login_view", mArgsBundle, true);
                    }
                });
            } else {

                mAccountLoginTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 非僅手機登錄
                        mArgsBundle.putBoolean("_quc_subpage_auto_login", false);
                        showView("qihoo_account_login_view", mArgsBundle, true);
                    }
                });
            }
        }
    }

    private void initViews(Bundle bundle) {

        boolean isFullPage = bundle.getBoolean("qihoo_account_is_full_page", false);

        TitleController controller = new TitleController(this, mRootView, bundle);
        if (isFullPage) {

            // The title setters read mArgsBundle, which at this point is the same object as the
            // bundle parameter.
            controller.setTitleChecked(mArgsBundle, "qihoo_account_email_register_page_title",
                    R.string.qihoo_accounts_register_email, true);

            String registerHint =
                    ResourceUtils.getString(mActivity, com.qihoo360.accounts.ui.base.R.string.qihoo_accounts_register_hint);

            controller.setSubTitle(mArgsBundle, registerHint);

        } else {

            controller.setTitleChecked(mArgsBundle, "qihoo_account_email_register_page_title",
                    R.string.qihoo_accounts_register_email, false);

        }

        mEmailInputView = new AccountInput(this, mRootView);
        mEmailInputView.setLabelBackground(R.drawable.qihoo_accounts_email);
        // 自動聯想框
        mQAccountEdit = mRootView.findViewById(R.id.qihoo_accounts_zhang_hao);

        final View textLayout = mRootView.findViewById(R.id.qihoo_accounts_text_layout);

        // 設置自動聯想框的寬度
        textLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                // A zero width means the layout is not measured yet; returning true lets this
                // frame draw and keeps the listener for the next pass.
                if (textLayout.getMeasuredWidth() == 0) {
                    return true;
                } else {
                    mQAccountEdit.setDropDownWidth(textLayout.getMeasuredWidth());
                    mQAccountEdit.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    textLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;  //注意這個一定要是true
                }
            }
        });

        // 郵箱註冊關閉自動聯想
        mQAccountEdit.setLoginStatBoolean(false);
        mEmailInputView.getEditText()
                .setHint(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_register_email_input_hint));

        // 註冊
        mRegisterBtn = (Button) mRootView.findViewById(R.id.register_btn);
        // 賬號登錄入口
        initAccountLoginTV();

        // 手機號註冊入口
        mMobileRegisterTV = (TextView) mRootView.findViewById(R.id.mobile_register_btn);
        // Defaults to true, so the phone registration entry shows unless the Bundle turns it off.
        boolean mobileRegisterBtnEnable = bundle.getBoolean("qihoo_account_mobile_register_btn_enable",
                true);
        if (mobileRegisterBtnEnable) {
            mMobileRegisterTV.setVisibility(View.VISIBLE);
        } else {
            mMobileRegisterTV.setVisibility(View.GONE);
        }

        // 服務協議
        String protocolUrl = bundle.getString("qihoo_account_license_url");
        // 隱私策略
        String secureUrl = bundle.getString("qihoo_account_privacy_url");
        mProtocolView = new ProtocolView(this, mRootView, protocolUrl, secureUrl);

        InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {

            @Override
            public void onComplete() {

                mRegisterBtn.performClick();
            }
        }, mEmailInputView);

        InputHelper.enableWhenFilled(mRegisterBtn, mEmailInputView);
    }

    @Override
    public void showVerifyView(Bundle bundle) {

        // Writes the host's current full-screen state under the same key initViews reads, so the
        // next page receives it.
        if (isFullScreen()) {
            bundle.putBoolean("qihoo_account_is_full_page", true);
        } else {
            bundle.putBoolean("qihoo_account_is_full_page", false);
        }

        showView("qihoo_account_email_register", bundle);
    }

    @Override
    public void jumpToLoginPage(Bundle bundle) {

        // 郵箱註冊→登錄
        showView("qihoo_account_login_view", bundle, true);
    }

    @Override
    public String getEmail() {
        return mEmailInputView.getText();
    }

    /**
     * 郵箱已註冊時使用的字體色值
     *
     * @return 字體色值
     */
    @Override
    public int getRegisterAccountColor() {

        // Resolved on each call from the page's activity resources.
        return ResourceUtils.getColor(getAppViewActivity(), R.color.qihoo_accounts_has_registed_color);
    }

    @Override
    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

    @Override
    public void setSendSmsListener(ActionCallback callback) {
        final ActionCallback accountCallback = callback;
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback leaves the tap doing nothing instead of throwing.
                if (accountCallback != null) {
                    accountCallback.call();
                }
            }
        });
    }

    @Override
    public void showCaptchaView(Bundle mBundle) {

        if (isFullScreen()) {
            // The cover flag is false in both branches; only the full-page flag follows
            // isFullScreen, and 15 is passed straight through to showView.
            mBundle.putBoolean("qihoo_account_be_cover", false);
            mBundle.putBoolean("qihoo_account_is_full_page", true);
        } else {
            mBundle.putBoolean("qihoo_account_be_cover", false);
            mBundle.putBoolean("qihoo_account_is_full_page", false);
        }
        showView("qihoo_account_sms_captcha_verify_view", mBundle, 15);
    }

    @Override
    public void setMobileRegisterAction(final ActionCallback callback) {
        mMobileRegisterTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

}
