/*
 * Sends the "sex" field through CustomInfoUpdater's custom-info request.
 */
package com.qihoo360.accounts.ui.base.account;

/**
 * 性别更新
 */
public class SexUpdater extends CustomInfoUpdater {

    @Override
    protected String getFieldName() {
        return "sex";
    }

}
