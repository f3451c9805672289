/*
 * Email entry with send-code and skip actions and skip-button visibility; through VerifyViewHost
 * it also shows captcha and verification views.
 */
package com.qihoo360.accounts.ui.base.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface EmailJumpView extends VerifyViewHost {

    void setSendSmsCodeListener(ActionCallback callback);

    void setJumpClickListener(ActionCallback callback);

    void setJumpBtnVisibility(int visibility);

    String getEmail();

}
