/*
 * Sends the "areacd" field through CustomInfoUpdater's custom-info request.
 */
package com.qihoo360.accounts.ui.base.account;

/**
 * 地区码更新
 */
public class AreaCodeUpdater extends CustomInfoUpdater {

    @Override
    protected String getFieldName() {
        return "areacd";
    }

}
