package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import com.qihoo360.accounts.ui.R;

import java.util.ArrayList;
import java.util.List;

import app.qos.AccountInfo;
import app.qos.TraceReporter;

/**
 * The account field of the password login and e-mail register pages: a text field (layout
 * qihoo_accounts_qaet_view) whose drop-down offers the accounts saved by earlier logins.
 */
public class QAccountEditText extends FrameLayout {
    private final AutoCompleteTextView input;
    private final List<String> saved = new ArrayList<>();
    private boolean loginStat;
    private boolean showLast;

    public QAccountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.qihoo_accounts_qaet_view, this, true);
        input = findViewById(R.id.qihoo_accounts_auto_complete_input);
        input.setThreshold(1);
    }

    public void setDropDownWidth(int width) {
        input.setDropDownWidth(width);
    }

    public void setDropDownHeight(int height) {
        input.setDropDownHeight(height);
    }

    public void setHintText(int resId) {
        input.setHint(resId);
    }

    /** Whether a login with a saved account is reported (the login page, not the register page). */
    public void setLoginStatBoolean(boolean loginStat) {
        this.loginStat = loginStat;
    }

    /** Whether the latest saved account fills the field once the saved accounts are given. */
    public void showLastLoggedAccount(boolean show) {
        showLast = show;
    }

    public void setSavedAccounts(AccountInfo[] accounts) {
        saved.clear();
        for (AccountInfo account : accounts == null ? new AccountInfo[0] : accounts) {
            saved.add(account.account);
        }
        input.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, saved));
        if (showLast && !saved.isEmpty()) {
            input.setText(saved.get(0), false);
        }
    }

    public void onLoginSuccess() {
        if (loginStat && saved.contains(getText().toString())) {
            TraceReporter.getInstance().report("accountLogin_savedAccount_jk");
        }
    }

    public Editable getText() {
        return input.getText();
    }
}
