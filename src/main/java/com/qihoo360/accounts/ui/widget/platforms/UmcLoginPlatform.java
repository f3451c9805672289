/*
 * Shared base for carrier login entries. Both name getters return the same umc login string, the
 * color is the dialog account color, and all three icon getters return one umc button drawable,
 * which leaves the handler and platform key to subclasses.
 */
package com.qihoo360.accounts.ui.widget.platforms;

import com.qihoo360.accounts.ui.R;

/**
 * umc登陆形式的基类
 */
public abstract class UmcLoginPlatform implements LoginPlatform {
    @Override
    public int getMainShowNameRes() {
        return R.string.qihoo_accounts_umc_login;
    }

    @Override
    public int getShowNameRes() {
        return R.string.qihoo_accounts_umc_login;
    }

    @Override
    public int getShowColorResId() {
        return R.color.qihoo_accounts_dialog_account_color;
    }

    @Override
    public int getIconRes() {
        return R.drawable.but_icon_umc;
    }

    @Override
    public int getMainIconRes() {
        return R.drawable.but_icon_umc;
    }

    @Override
    public int getPassiveMainIconRes() {
        return R.drawable.but_icon_umc;
    }
}
