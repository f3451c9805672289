/*
 * Inflates the prompt dialog layout, fills in its title, message and option items, and passes the
 * index of the tapped option on to a choice listener.
 */
package com.qihoo360.accounts.ui;

import android.view.LayoutInflater;
import android.view.View;

import com.qihoo360.accounts.ui.base.view.PopupView;
import com.qihoo360.accounts.ui.base.view.SelectorDialogView;

/**
 * Body of the account pages' error and confirm dialogs (DialogHelper): a title, a message and its
 * buttons.
 */
public class SecondaryPageClass implements SelectorDialogView {
    /**
     * Set only by inflateView, so showOptions must be called after it.
     */
    private View root;

    @Override
    public View inflateView(LayoutInflater inflater) {
        // The view is not attached to a parent here; the caller adds it.
        root = inflater.inflate(R.layout.qihoo_accounts_dialog_prompt, null, false);
        return root;
    }

    @Override
    public void showOptions(final ChoiceListener listener, String title, CharSequence message, String... items) {
        DialogPageClass.bind(root, title, message, new PopupView.IndexClickListener() {
            @Override
            public void onItemClick(int index) {
                // The index goes through unchanged.
                listener.onChoice(index);
            }
        }, items);
    }
}
