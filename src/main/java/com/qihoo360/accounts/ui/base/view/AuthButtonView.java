/*
 * Registers a listener told which auth type was clicked, along with its ThirdPartyAuthHandler.
 */
package com.qihoo360.accounts.ui.base.view;

public interface AuthButtonView {

    void setAuthClickListener(AuthClickListener listener);

    public interface AuthClickListener {
        void onAuthClick(String authType, ThirdPartyAuthHandler listener);
    }
}
