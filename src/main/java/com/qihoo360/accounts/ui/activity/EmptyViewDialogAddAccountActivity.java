package com.qihoo360.accounts.ui.activity;

/**
 * The page host for flows without a page of their own (a third-party bind, the mobile-binding
 * check): a translucent window over the caller (see the manifest).
 */
public class EmptyViewDialogAddAccountActivity extends AddAccountActivity {
}
