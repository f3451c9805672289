/*
 * A popup that inflates its View and shows a title with items, reporting an item index through
 * IndexClickListener.
 */
package com.qihoo360.accounts.ui.base.view;

import android.view.LayoutInflater;
import android.view.View;

public interface PopupView {
    View inflateView(LayoutInflater inflater);

    public interface IndexClickListener {
        void onItemClick(int index);
    }

    void showMessage(IndexClickListener listener, CharSequence title, String... items);
}
