/*
 * Drives a one-tap phone login screen. onCreate reads the URLs, the phone number and a check flag
 * from the given Bundle into the view, and wires the login button to auth. auth asks for protocol
 * agreement first if the box is unchecked, then shows a cancelable loading dialog and starts
 * oauthVerify with an AuthListener that the view builds for the way "ct_login". Results come back
 * through the OAuthCallback methods: onLoginError and onCancel(String) close the dialog, while
 * onLoginSuccess masks the stored number, hands the result on and records the login type.
 */
package com.qihoo.socialize.quick.ct;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.socialize.AuthApi;
import com.qihoo.socialize.AuthListener;
import app.account.request.model.LoginResult;
import com.qihoo360.accounts.ui.AccountPageLauncher;
import com.qihoo360.accounts.ui.base.oauth.listener.OAuthCallback;
import com.qihoo360.accounts.ui.base.p.BaseLoginPresenter;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.cache.SecondStringCache;
import com.qihoo360.accounts.ui.base.helper.AccountHistory;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.MaskUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.view.ThirdPartyLoginView;
import com.qihoo360.accounts.ui.v.CommonPromptView;

import app.qos.TraceReporter;

import java.util.HashMap;
import java.util.Map;

public class CTLoginPresenter extends BaseLoginPresenter<ThirdPartyLoginView> implements OAuthCallback, DialogInterface.OnCancelListener {
    private static final String CT_LICENSE_URL = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
    private AuthApi mAuthApi;
    private Bundle mBundle;
    /**
     * Set to "ct_login" in onCreate and used both to pick the view's AuthListener and as the way
     * passed to auth.
     */
    private String umcWay;
    /**
     * Set true by auth when a verification starts, and set false by closeDialog and by
     * onCancel(DialogInterface).
     */
    private boolean mPendingDialog = false;

    /**
     * Compares only the last three characters of the last logged-in account and the given number.
     * For example, "13800005678" and "13911115678" both end in "678", so no dialog appears, while
     * an ending of "679" shows the phone-difference dialog. If either string is empty, no dialog
     * is shown.
     */
    private void checkPhoneDifferent(String phoneNumber) {
        String lastLoginPhoneNum = AccountPageLauncher.getLastLoginAccount(mActivity);
        boolean bool = false;
        if (!TextUtils.isEmpty(lastLoginPhoneNum) && !TextUtils.isEmpty(phoneNumber)) {
            bool = !lastLoginPhoneNum.substring(lastLoginPhoneNum.length() - 3).equals(phoneNumber.substring(phoneNumber.length() - 3));
        }
        boolean phoneDifferent = bool;
        if (phoneDifferent) {
            mView.showPhoneDiffDialogView(mBundle);
        }
    }


  
    /**
     * Returns at once when there is no activity. If the protocol box is unchecked, verification
     * waits on the license dialog, where only button index 2 starts it and index 1 or any other
     * index does nothing. Otherwise it starts right away.
     */
    public void auth(final String way, final AuthListener authListener) { 
        if (mActivity == null) {
            return;
        }

        if (!mView.isProtocolChecked()) {
            mView.showLicenseDialogView(mBundle, new CommonPromptView.ClickListener() {
                @Override
                public void onClick(View view, int i) {
                    switch (i) {
                        case 1:
                            break;
                        case 2:
                            mPendingDialog = true;
                            // The presenter goes in as the OnCancelListener, so its
                            // onCancel(DialogInterface) is what clears the pending flag and the
                            // dialog reference.
                            mLoadingDialog = DialogManager.getInstance().showCancelableDialog(mActivity, 1, CTLoginPresenter.this);
                            // AuthApi is obtained with the application context, while oauthVerify
                            // still receives the activity.
                            mAuthApi = AuthApi.get(mActivity.getApplicationContext());
                            mAuthApi.oauthVerify(CTLoginPresenter.this.mActivity, way, authListener);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            mPendingDialog = true;
            mLoadingDialog = DialogManager.getInstance().showCancelableDialog(mActivity, 1, CTLoginPresenter.this);
            mAuthApi = AuthApi.get(mActivity.getApplicationContext());
            mAuthApi.oauthVerify(mActivity, way, authListener);
        }

    }

    /**
     * Shared by the error and cancel callbacks, so the pending flag and the loading dialog are
     * reset together.
     */
    protected void closeDialog(){
        mPendingDialog=false;
        DialogUtils.dismissSafely(mActivity, mLoadingDialog);
    }

    /**
     * Cancel reported by the verification flow. It is ignored once the activity is gone; otherwise
     * it hides the loading dialog.
     */
    @Override
    public void onCancel(String umcWay) {
        if (mActivity == null) {
            return;
        }

        closeDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBundle = savedInstanceState;
      
        umcWay = "ct_login";
      
        String licenseURL = mBundle.getString("qihoo_account_license_url");
        String policyURL = mBundle.getString("qihoo_account_privacy_url");
        mView.setProtocolView(licenseURL, policyURL, CT_LICENSE_URL);

        String phoneNumber = mBundle.getString("qihoo_account_umc_login_phone_number");

        mView.setLoginButtonText(phoneNumber);
  

        // A fresh AuthListener is built on each tap. Any exception while building it or starting
        // auth is printed and reported as "one_ct_loginOperatorFail_jk" instead of propagating.
        mView.setLoginListener(new ActionCallback() {
            @Override
            public void call() {

                if (mView == null) {
                    return;
                }
                try {
                    final AuthListener authListener =
                            mView.getAuthListener(umcWay).createAuthListener(mActivity, mBundle, CTLoginPresenter.this);
                    //go for login phone
                    auth(umcWay, authListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    HashMap<String,String> exceptionMap =new HashMap<>();
                    exceptionMap.put("error","login button excaption:"+e.getMessage());
                    TraceReporter.getInstance().reportWithExtras("one_ct_loginOperatorFail_jk", exceptionMap);
                }
            }

        });
        // Paired with onPageEnd in onDestroy for the same page name.
        TraceReporter.getInstance().onPageStart("login_ct_page");
        // The phone-difference check runs only when the flag is present and true; it defaults to
        // false.
        boolean isCheckDiffer = mBundle.getBoolean("qihoo_account_umc_auth_check_phone_different", false);
        if (isCheckDiffer) {
            checkPhoneDifferent(phoneNumber);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TraceReporter.getInstance().onPageEnd("login_ct_page");
    }

    /**
     * Left empty, like the bind, complete-info, stop and re-bind callbacks below, so those events
     * cause no action here.
     */
    @Override
    public void onAuthComplete(String e, int result, Map<String, String> params) {
    }

    /**
     * The failure is reported before the activity check, so it is logged even when the screen is
     * gone. After the dialog closes, mAccountListener gets the first chance: if handleCode returns
     * true, no message is shown.
     */
    @Override
    public void onLoginError(int logintype, int errorCode, String someMsg) {
        HashMap<String,String> exceptionMap =new HashMap<>();
        exceptionMap.put("error","onLoginError : errorcode="+errorCode+",errorType="+logintype
                +",errorMsg="+someMsg);
        TraceReporter.getInstance().reportWithExtras("one_ct_loginFail_jk", exceptionMap);
        if (mActivity == null){
            return;
        }

        closeDialog();

        if (mAccountListener != null) {
            if (mAccountListener.handleCode(logintype, errorCode, someMsg)) {
                return;
            }
        }

        MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, logintype, errorCode, someMsg));
    }

    /**
     * account is overwritten with the masked number taken from the bundle, and platform with the
     * given login type, before dealLoginSuccess. "ct_login" is then saved to the cache and to
     * AccountHistory together with mUserInfo.mobile.
     */
    @Override
    public void onLoginSuccess(String e, LoginResult mUserInfo) {
        mUserInfo.account = MaskUtils.maskPhone(mBundle.getString("qihoo_account_umc_login_phone_number"));
        mUserInfo.platform = e;

        dealLoginSuccess(mUserInfo);
        TraceReporter.getInstance().report("one_ct_loginSuccess_jk");
        new SecondStringCache(mActivity).save("ct_login");

    // 记录登录手机号
        AccountHistory qaccountLocalManager=new AccountHistory(mActivity);
        qaccountLocalManager.addLoginType("ct_login");
        qaccountLocalManager.setPhoneNumber(mUserInfo.mobile);

    }

    @Override
    public void onBindError(int logintype, int errorCode, String someMsg) {
    }

    @Override
    public void onBindSuccess(String e) {
    }

    @Override
    public void onNeedCompleteInfo(String loginType, String uid, boolean hasPwd, String key, String qid) {
    }

    @Override
    public void onStop(String loginType) {
    }

    @Override
    public void onNeedReBind(String loginType, String uid, String cuid, String key, String qid) {

    }





    /**
     * Runs when the loading dialog itself is cancelled. It only drops the dialog reference and
     * calls nothing on mAuthApi.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        mPendingDialog = false;
        mLoadingDialog = null;
    }


}
