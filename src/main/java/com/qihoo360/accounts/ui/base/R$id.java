package com.qihoo360.accounts.ui.base;

/**
 * View ids for the account dialog buttons. They are compared against View.getId(), so they must
 * match the ids in the compiled layouts.
 */
public final class R$id {
    public static final int qihoo_accounts_dialog_cancel = 2131165406;
    public static final int qihoo_accounts_dialog_close = 2131165407;
    public static final int qihoo_accounts_dialog_ok = 2131165408;

    /**
     * Private so the class cannot be instantiated. It only holds constants.
     */
    private R$id() {}
}
