package com.qihoo360.accounts.ui.activity;

/**
 * The page host for callers that ask for full pages ("qihoo_account_is_full_page"); its window
 * fills the screen (see the manifest).
 */
public class FullScreenAddAccountActivity extends AddAccountActivity {
}
