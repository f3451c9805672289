package com.qihoo360.accounts.ui.base.account;

import app.account.http.task.StringTask;

/**
 * Subclasses must override onSuccess; this base version throws AbstractMethodError.
 */
class VerifyResponseHandler extends StringTask {

    // Response handling has to be supplied by a subclass
    protected void onSuccess(String response) {
        throw new AbstractMethodError();
    }

    protected VerifyResponseHandler() {
        super(null, null);
    }
}
