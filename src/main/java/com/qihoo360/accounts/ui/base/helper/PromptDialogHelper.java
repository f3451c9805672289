/*
 * Singleton that shows a message dialog built from a configurable PopupView class and forwards the
 * pressed button's index, together with the Dialog, to a DialogButtonListener. Touching outside
 * does not close it, and the click handler here only passes the dialog on, so the listener decides
 * whether to dismiss. Returns null when no view can be made or the Activity is finishing.
 */
package com.qihoo360.accounts.ui.base.helper;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.view.PopupView;

/**
 * <p>Description: 显示Dialog</p>
 */
public class PromptDialogHelper {
    private Class<? extends PopupView> dialogClass = null;

    private PromptDialogHelper() {
    }

    private static class DialogHelperHolder {
        private static final PromptDialogHelper INSTANCE = new PromptDialogHelper();
    }

    public static PromptDialogHelper getInstance() {
        return DialogHelperHolder.INSTANCE;
    }

    public void setDialogClass(Class<? extends PopupView> dialogClass) {
        this.dialogClass = dialogClass;
    }

    public Dialog showDialog(Activity ctx, final CharSequence message, final DialogButtonListener listener, String... args) {
        PopupView dialog = null;
        try {
            // A null or uninstantiable class is swallowed and leads to a null return.
            dialog = dialogClass.newInstance();
        } catch (Exception e) {
        }

        if (dialog == null) {
            return null;
        } else {
            final Dialog dlg = new Dialog(ctx, R.style.qihoo_accounts_dialog_style);
            dlg.setCanceledOnTouchOutside(false);
            View v = dialog.inflateView(ctx.getLayoutInflater());
            dialog.showMessage(new PopupView.IndexClickListener() {
                @Override
                public void onItemClick(int index) {
                    // Called without a null check, so a listener must be given whenever a button
                    // can be pressed.
                    listener.onButtonClick(dlg, index);
                }
            }, message, args);

            dlg.setContentView(v);
            dlg.getWindow().setLayout(ScreenUtils.getDialogWidth(ctx), ViewGroup.LayoutParams.WRAP_CONTENT);
            if (!ctx.isFinishing()) {
                dlg.show();
                return dlg;
            }
            return null;
        }
    }
}
