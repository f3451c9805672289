/*
 * Binds the account-name field of a login page: it names the edit text and container that the
 * shared input base looks up, attaches a clear button to that field, and lets callers swap the
 * background of the label image beside it.
 */
package com.qihoo360.accounts.ui.widget;

import android.view.View;
import android.widget.ImageView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.util.InputHelper;

/**
 * @description: 账号输入
 */

public class AccountInput extends InputWidget {
    private View deleteButton;

    public AccountInput(BasePage host, View rootView) {
        super(host, rootView);
    }

    @Override
    protected int getEditTextId() {
        return R.id.qihoo_accounts_auto_complete_input;
    }

    @Override
    protected int getContainerId() {
        return R.id.qihoo_accounts_input_view_layout;
    }

    /**
     * Runs from the base constructor after the edit text has been looked up, so the delete button
     * is bound to a field that already exists.
     */
    @Override
    protected void initViews() {
        super.initViews();

        deleteButton = rootView.findViewById(R.id.qihoo_accounts_auto_complete_delete);

        InputHelper.bindClearButton(host.getAppViewActivity(), editText, deleteButton);
    }

    public void setLabelBackground(int resId) {
        ImageView label = (ImageView) rootView.findViewById(R.id.qihoo_accounts_zhang_hao_label);
        label.setBackgroundResource(resId);
    }
}
