/*
 * A prompt with a continue button and a protocol checkbox whose state can be read.
 */
package com.qihoo360.accounts.ui.base.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface ContinueView {

    void showPrompt(String message);

    void onContinueButtonClick(ActionCallback callback);

    boolean isProtocolChecked();
}
