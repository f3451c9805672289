/*
 * Sends the "birthday" field through CustomInfoUpdater's custom-info request.
 */
package com.qihoo360.accounts.ui.base.account;

/**
 * 生日更新
 */
public class BirthdayUpdater extends CustomInfoUpdater {

    @Override
    protected String getFieldName() {
        return "birthday";
    }

}
