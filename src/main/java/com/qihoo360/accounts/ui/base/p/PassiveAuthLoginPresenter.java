/*
 * Extends the auto-complete-info auth login by keeping the bundle from onCreate. When info must be
 * completed, it closes the dialog, adds the completion arguments to that bundle and opens a page
 * picked by type.
 */
package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;

public class PassiveAuthLoginPresenter extends AuthLoginByAutoCompleteInfoPresenter {

    private Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = savedInstanceState;
    }

    @Override
    public void onNeedCompleteInfo(String accessToken, String openId, boolean isMust, String platformName, String type) {

        closeDialog();
        bundle.putAll(CompleteUserInfoEnterPresenter.createArguments(accessToken, openId, isMust, platformName));

        // Type "0" or "1" picks a specific input page; any other value opens the general one.
        if (type.equalsIgnoreCase("0")) {
            showView("qihoo_account_complete_user_input", bundle);
        } else if (type.equalsIgnoreCase("1")) {
            showView("qihoo_account_complete_user_email_input", bundle);
        } else {
            showView("qihoo_account_complete_user_enter_info", bundle);
        }
    }
}
