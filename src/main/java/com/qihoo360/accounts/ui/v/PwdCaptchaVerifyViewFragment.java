/*
 * Shows a picture-captcha page that PhonePasswordLoginViewFragment opens through showCaptchaView.
 * The annotated presenter supplies the image through showCaptcha and the submit action through
 * setSendSmsListener, and reads the typed text through getCaptcha. onCreateView inflates the
 * layout once and calls initViews, which sets the page height, the translucent layer, the title,
 * the button label and the input bindings. Later calls reuse the same view after detaching it from
 * its old parent.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.p.PwdCaptchaVerifyPresenter;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.view.VerifyView;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.util.ViewHeightHelper;
import com.qihoo360.accounts.ui.widget.CaptchaInput;
import com.qihoo360.accounts.ui.widget.InputWidget;
import com.qihoo360.accounts.ui.widget.TitleController;

/**
 * 密码登录图片验证码 短信验证码验证
 */
@PageHandlers(PwdCaptchaVerifyPresenter.class)
public class PwdCaptchaVerifyViewFragment extends BasePage implements VerifyView {

    private View mRootView;
    private View containerView;
    private Bundle mArgsBundle;
    private CaptchaInput mCaptchaInputView;
    private Button mSendMsgBtn;
    private View mTranslucentView;

    private void initViews(Bundle args) {
        // Guards against a missing root view, although onCreateView always inflates one before
        // calling this.
        if (mRootView == null) {
            return;
        }
        containerView = mRootView.findViewById(R.id.qihoo_accounts_captcha_verify);
        if (containerView != null) {
            ViewHeightHelper.adjustHeightForPage(getAppViewActivity(), this, containerView);
        }
        // Defaults to true, so a bundle without the key shows the translucent layer; the login
        // page's showCaptchaView always writes the key.
        boolean isFullPage = args.getBoolean("qihoo_account_is_full_page", true);
        mTranslucentView = mRootView.findViewById(R.id.qihoo_accounts_translucent_view);
        if (isFullPage) {
            // 全屏时让透明布局显示
            mTranslucentView.setVisibility(View.VISIBLE);
        } else {
            // 弹框时隐藏透明布局
            mTranslucentView.setVisibility(View.GONE);
        }
        // title view
        TitleController mTitleBar = new TitleController(this, mRootView, args);

        mTitleBar.setTitleChecked(mArgsBundle, "qihoo_account_sms_captcha_verify_page_title",
                R.string.qihoo_accounts_sms_captcha_verify_login_item, false);

        mTitleBar.hideFullTitle();

        mCaptchaInputView = new CaptchaInput(this, mRootView);
        mSendMsgBtn = (Button) mRootView.findViewById(R.id.login_btn);
        // The button has no click listener until setSendSmsListener runs, so before then taps and
        // the enter key do nothing.
        mSendMsgBtn.setText(ResourceUtils.getString(getAppViewActivity(), R.string.qihoo_accounts_login_sms_relogin));

        InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                mSendMsgBtn.performClick();
            }
        }, mCaptchaInputView);

        // The keyboard opens at once on the captcha field when the page is first built.
        InputHelper.showKeyboard(getAppViewActivity(), mCaptchaInputView.getEditText());

        // login btn status
        InputHelper.enableWhenFilled(mSendMsgBtn, new InputWidget[]{mCaptchaInputView});
    }

    @Override
    public String getCaptcha() {
        // Returned untrimmed, unlike the login page's getCaptcha, which trims its value.
        return mCaptchaInputView.getText();
    }

    public int getRegisterAccountColor() {
        return ResourceUtils.getColor(getAppViewActivity(), R.color.qihoo_accounts_has_registed_color);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {

        mArgsBundle = args;

        // Same reuse rule as the login page: a view can have only one parent, so the kept view is
        // detached before it is returned again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_captcha_verify, container, false);
            initViews(args);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }

        return mRootView;
    }

    @Override
    public void setSendSmsListener(final ActionCallback action) {
        mSendMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null action leaves the button doing nothing when tapped.
                if (action != null) {
                    action.call();
                }
            }
        });
    }

    @Override
    public void showCaptcha(Bitmap bitmap, ActionCallback action) {
        // Each call replaces the shown image and the refresh action, so the presenter can call it
        // again to load a new captcha.
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setCaptchaClickListener(action);
    }

    @Override
    public void showVerifyView(Bundle args) {

    }
}
