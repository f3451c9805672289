/*
 * Process-wide singleton that shows a short message as a Toast, or, when the app's notifications
 * are off and the context is an Activity, as a one-button dialog built from a configurable
 * SelectorDialogView class. Toast messages first pass an optional InputValidator, which can
 * swallow them, and are then shown on the main thread, reusing one Toast while it is still
 * referenced. The dialog dismisses on any choice and then runs the DismissCallback; the Toast path
 * never runs the callback. setDialogClass must be called before a dialog can appear.
 */
package com.qihoo360.accounts.ui.base.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.InputValidator;
import com.qihoo360.accounts.ui.base.view.SelectorDialogView;

import java.lang.ref.WeakReference;

public class MessageHelper {
    private WeakReference<Toast> toastRef;
    private Class<? extends SelectorDialogView> dialogClass = null;
    private InputValidator interceptor;


    private MessageHelper() {
    }

    /**
     * INSTANCE is built on the first getInstance call, and class initialization makes that
     * thread-safe.
     */
    private static class MessageHelperHolder {
        private static final MessageHelper INSTANCE = new MessageHelper();
    }

    public static MessageHelper getInstance() {
        return MessageHelperHolder.INSTANCE;
    }

    public void setInterceptor(InputValidator interceptor) {
        this.interceptor = interceptor;
    }

    public void setDialogClass(Class<? extends SelectorDialogView> dialogClass) {
        this.dialogClass = dialogClass;
    }

    public void show(Context context, CharSequence message) {
        showWithCallback(context, message, null);
    }

    public void showWithCallback(Context context, CharSequence message, DismissCallback callback) {
        // With notifications off and a non-Activity context nothing is shown.
        if (NotificationUtils.isNotificationEnabled(context)) {
            showMessage(context, message);
        } else if (context instanceof Activity) {
            showDialog((Activity) context, message, callback);
        }
    }

    /**
     * 点击确定ok后，消失dialog,再调用回调函数
     */
    private Dialog showDialog(Activity ctx, final CharSequence message, final DismissCallback callback) {
        SelectorDialogView dialog = null;
        try {
            // A null class, or one without an accessible no-argument constructor, throws here; the
            // exception is dropped and null is returned without showing anything.
            dialog = dialogClass.newInstance();
        } catch (Exception e) {
        }

        if (dialog == null) {
            return null;
        } else {
            final Dialog dlg = new Dialog(ctx, R.style.qihoo_accounts_dialog_style);
            dlg.setCanceledOnTouchOutside(true);
            View v = dialog.inflateView(ctx.getLayoutInflater());
            dialog.showOptions(new SelectorDialogView.ChoiceListener() {
                @Override
                public void onChoice(int index) {
                    dlg.dismiss();
                    if(callback!=null) {
                        callback.onDismiss();
                    }
                }
            }, "", message, ResourceUtils.getString(ctx,R.string.qihoo_accounts_dialog_error_btn_confirm));
            dlg.setContentView(v);
            dlg.getWindow().setLayout(ScreenUtils.getDialogWidth(ctx), ViewGroup.LayoutParams.WRAP_CONTENT);
            // A finishing Activity gets no dialog and null is returned.
            if (!ctx.isFinishing()) {
                dlg.show();
                return dlg;
            }
            return null;
        }
    }

    // 拦截器未处理时，在主线程显示Toast
    private void showMessage(final Context context, final CharSequence message) {
        if (context == null) {
            return;
        }
        // validate returning true means the interceptor handled the message, so no Toast is shown.
        if (interceptor != null && interceptor.validate(context.getApplicationContext(), message)) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showToast(context, message);
            }
        });
    }

    // 复用已有的Toast
    private void showToast(Context context, CharSequence message) {
        Toast toast;
        // The weak reference lets an unused Toast be collected; while it lives its text is
        // replaced and it is shown again instead of making a new one.
        if (toastRef != null && toastRef.get() != null) {
            toast = toastRef.get();
            toast.setText(message);
        } else {
            toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
            toastRef = new WeakReference<Toast>(toast);
        }
        toast.show();
    }

    private void runOnMainThread(Runnable runnable) {
        final Looper mainLooper = Looper.getMainLooper();
        if (mainLooper == null) {
            return;
        }
        // On the main thread the runnable runs at once; otherwise it is posted to run later.
        if (Looper.myLooper() == mainLooper) {
            runnable.run();
        } else {
            final Handler handler = new Handler(mainLooper);
            handler.post(runnable);
        }
    }

    public interface DismissCallback{
        /** Dialog消失后回调
         *
         */
        public void onDismiss();
    }
}
