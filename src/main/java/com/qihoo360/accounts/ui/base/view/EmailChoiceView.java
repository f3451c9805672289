/*
 * Shows a security email or a login email, each with its own action.
 */
package com.qihoo360.accounts.ui.base.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface EmailChoiceView {

    void showSecEmailView(String email,ActionCallback action);

    void showLoginEmailView(String email,ActionCallback action);

}
