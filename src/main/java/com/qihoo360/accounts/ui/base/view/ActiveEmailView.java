/*
 * Displays an email address and attaches the activation action.
 */
package com.qihoo360.accounts.ui.base.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface ActiveEmailView {

    void setEmail(String email);

    void setActiveAction(ActionCallback action);

}
