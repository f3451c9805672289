/*
 * Supplies the header view for an in-progress dialog. inflateView inflates the layout and keeps
 * its root, and getTitleView looks up the text view inside that root, so inflateView must be
 * called first.
 */
package com.qihoo360.accounts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.helper.ScreenUtils;
import com.qihoo360.accounts.ui.base.view.HeaderView;

public class RotateDialogView implements HeaderView {

    private View dialogView;

    @Override
    public View inflateView(LayoutInflater inflater) {
        dialogView = inflater.inflate(R.layout.qihoo_accounts_dialog_doing, null, false);
        return dialogView;
    }

    @Override
    public TextView getTitleView() {
        return (TextView) dialogView.findViewById(R.id.dialog_rotate_text);
    }

    @Override
    public int getTitleHeight(Context cxt) {
        return ScreenUtils.getDialogWidth(cxt);
    }

}
