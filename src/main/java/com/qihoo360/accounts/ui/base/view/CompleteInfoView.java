/*
 * Offers completing email or phone info, with a skip action whose button visibility can be set.
 */
package com.qihoo360.accounts.ui.base.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface CompleteInfoView {

    void setCompleteEmailListener(ActionCallback callback);

    void setCompletePhoneListener(ActionCallback callback);

    void setJumpClickListener(ActionCallback callback);

    void setJumpBtnVisibility(int visibility);

}
