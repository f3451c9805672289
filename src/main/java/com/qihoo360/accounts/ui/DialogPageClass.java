package com.qihoo360.accounts.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.view.PopupView;

/**
 * Body of the account pages' prompt dialogs (PromptDialogHelper): a message and its buttons.
 */
public class DialogPageClass implements PopupView {
    private View root;

    @Override
    public View inflateView(LayoutInflater inflater) {
        root = inflater.inflate(R.layout.qihoo_accounts_dialog_prompt, null, false);
        return root;
    }

    @Override
    public void showMessage(IndexClickListener listener, CharSequence message, String... items) {
        bind(root, null, message, listener, items);
    }

    /**
     * Fills the dialog layout: the title (hidden when empty), the message, and one or two
     * buttons; with one item only the right button shows. A tap reports the item's index.
     */
    static void bind(View root, CharSequence title, CharSequence message, final IndexClickListener listener,
                     String... items) {
        TextView titleView = (TextView) root.findViewById(R.id.qihoo_accounts_dialog_prompt_title);
        titleView.setText(title);
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        ((TextView) root.findViewById(R.id.qihoo_accounts_dialog_prompt_message)).setText(message);
        Button[] buttons = {(Button) root.findViewById(R.id.qihoo_accounts_dialog_cancel),
                (Button) root.findViewById(R.id.qihoo_accounts_dialog_ok)};
        for (int i = 0; i < buttons.length; i++) {
            final int index = i - (buttons.length - items.length);
            buttons[i].setVisibility(index < 0 ? View.GONE : View.VISIBLE);
            if (index >= 0) {
                buttons[i].setText(items[index]);
                buttons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(index);
                    }
                });
            }
        }
    }
}
