package com.qihoo360.accounts.ui.base.oauth;

public final class R {

    private R() {
    }

    public static final class string {
        /**
         * Not instantiable; the class only holds the app_name resource id.
         */
        private string() {
        }

        public static final int app_name = 0x7f0c0023;
    }
}
