/*
 * Dismisses itself after a delay and then notifies an optional listener. The countdown starts when
 * setContentView is called, so setTimeoutMillis only affects a content view set after it. A value
 * of zero or less starts no countdown and instead makes the dialog close on an outside touch.
 * dismiss and cancelTimeout both remove the pending task, so the listener does not fire after the
 * dialog is closed through dismiss.
 */
package com.qihoo360.accounts.ui.base.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;

public class TimeoutDialog extends Dialog {

    /**
     * Listener to be invoked when the timeout has passed and the dialog was dismissed.
     */
    public interface OnTimeoutListener {

        /**
         * Called when the dialog is timeout
         */
        void onTimeout(Dialog dialog);
    }

    private int timeoutMillis = 30 * 1000;

    private final Handler handler;

    private final Runnable timeoutTask;

    private OnTimeoutListener timeoutListener = null;

    public TimeoutDialog(final Context context, int theme) {
        super(context, theme);
        // The Handler binds to the looper of the constructing thread, so the timeout task runs on
        // that thread.
        this.handler = new Handler();
        this.timeoutTask = new Runnable() {

            @Override
            public void run() {
                // make sure the activity is
                // alive
                if (context instanceof Activity) {
                    // For an activity context, the dismiss is skipped while the activity is
                    // finishing, yet the listener below is still called.
                    if (!((Activity) context).isFinishing() && isShowing()) {
                        dismiss();
                    }
                } else {
                    if (isShowing()) {
                        dismiss();
                    }
                }
                if (null != timeoutListener) {
                    timeoutListener.onTimeout(TimeoutDialog.this);
                }
            }
        };

    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(timeoutTask);
        super.dismiss();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        if (timeoutMillis > 0) {
            handler.postDelayed(timeoutTask, timeoutMillis);
        } else {
            setCanceledOnTouchOutside(true);
        }
    }

    public void setTimeoutListener(OnTimeoutListener timeoutListener) {
        this.timeoutListener = timeoutListener;
    }

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void cancelTimeout() {
        handler.removeCallbacks(timeoutTask);
    }
}
