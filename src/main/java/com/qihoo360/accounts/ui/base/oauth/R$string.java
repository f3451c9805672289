package com.qihoo360.accounts.ui.base.oauth;

public final class R$string {
    /**
     * Not instantiable; the class only holds the app_name resource id.
     */
    private R$string() {
    }

    public static final int app_name = 0x7f0c0023;
}
