/*
 * Sends the "sign" field through CustomInfoUpdater's custom-info request.
 */
package com.qihoo360.accounts.ui.base.account;

/**
 * 个人签名更新
 */
public class SignatureUpdater extends CustomInfoUpdater {

    @Override
    protected String getFieldName() {
        return "sign";
    }

}
