/*
 * Serializable set of hooks for code, data and error outcomes, each returning a boolean; two of
 * them also receive the hosting BasePageActivity.
 */
package com.qihoo360.accounts.ui.base;

import app.account.request.model.ResultData;

import java.io.Serializable;

public interface PageCallback extends Serializable {
    // 用于处理 code 的返回结果
    boolean handleCode(int code, int subcode, String message);
    // 用于处理 data 的回调结果
    boolean handleResult(BasePageActivity xActivity, ResultData response);
    // 用于处理 error_code 的回调结果
    boolean handleErrorCode(int error, int qihooCode, String message);

    boolean handleErrorResult(BasePageActivity xActivity, ResultData response);
}
