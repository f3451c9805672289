/*
 * Wires common behaviour into form fields: clear buttons, Enter-key navigation, keyboard display,
 * completion callbacks and enabling a submit button. Focus listeners go through addFocusListener,
 * which keeps one FocusChangeDispatcher per EditText so several helpers can listen at once. Text
 * behaviour is added with TextWatchers, which stack. Enter handling and enable-when-filled bind
 * every input of the array by recursing over its index. OnCompleteListener is the one callback
 * type the helpers report to.
 */
package com.qihoo360.accounts.ui.util;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.widget.InputWidget;

public class InputHelper {

    /**
     * Hides the clear button until the field is focused and non-empty. Clicks clear the text
     * without a completion callback.
     */
    public static void bindClearButton(final Context context, final EditText editText, final View clearButton) {
        clearButton.setVisibility(View.GONE);

        // On focus, the button shows only if text is present; on focus loss, it is always hidden.
        addFocusListener(editText, new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        clearButton.setVisibility(View.GONE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        bindClearButtonAction(context, editText, clearButton, null);
    }

    /**
     * Same as bindClearButton, but the listener runs on each clear click before the text is
     * emptied.
     */
    public static void bindClearButtonWithAction(final Context context, final EditText editText,
            final View clearButton, final OnCompleteListener listener) {
        clearButton.setVisibility(View.GONE);

        addFocusListener(editText, new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        clearButton.setVisibility(View.GONE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        bindClearButtonAction(context, editText, clearButton, listener);
    }

    /**
     * The dispatcher stays set as the EditText's focus listener, so later calls append to it. A
     * listener that is not a dispatcher is replaced by a new dispatcher and is not carried into
     * it.
     */
    public static void addFocusListener(EditText editText, View.OnFocusChangeListener listener) {
        View.OnFocusChangeListener oldListener = editText.getOnFocusChangeListener();
        FocusChangeDispatcher dispatcher = null;
        if (oldListener != null && oldListener instanceof FocusChangeDispatcher) {
            dispatcher = (FocusChangeDispatcher) oldListener;
        } else {
            dispatcher = new FocusChangeDispatcher();
            editText.setOnFocusChangeListener(dispatcher);
        }
        dispatcher.addListener(listener);
    }

    public static void bindClearButtonAction(final Context context, final EditText editText,
            final View clearButton, final OnCompleteListener listener) {
        // The watcher shows the button whenever the text is non-empty, even without focus, so
        // typing or setText with content makes it visible.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                if (arg0.toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before setText(null), so it still sees the old text.
                if (listener != null) {
                    listener.onComplete();
                }
                // Clearing fires the watcher above, which hides the button. The field is then
                // refocused and the keyboard hidden.
                editText.setText(null);
                focusView(editText);
                KeyboardUtils.hideKeyboard(context, editText);
            }
        });
    }

    public static void moveCursorToEnd(EditText editText) {
        // A null or empty field is left as is; otherwise the cursor moves after the last
        // character.
        if (editText == null || TextUtils.isEmpty(editText.getText().toString())) {
            return;
        }
        editText.setSelection(editText.getText().toString().length());
    }

    /**
     * Gives each input an Enter-key handler that moves focus to the next shown input. On the last
     * shown input, it hides the keyboard and calls the listener.
     */
    public static void bindEnterKey(final Activity activity, final OnCompleteListener listener, final InputWidget... inputs) {
        bindEnterKeyAt(activity, listener, 0, inputs);
    }

    private static void bindEnterKeyAt(final Activity activity, final OnCompleteListener listener, final int index,
            final InputWidget... inputs) {

        // Ends the recursion; an empty array binds nothing.
        if (index >= inputs.length || inputs.length <= 0) {
            return;
        }

        // setOnKeyListener replaces any key listener the field already had.
        inputs[index].getEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        boolean handled = false;
                        // Skips inputs that are hidden or not yet measured. Example: with inputs
                        // A, B and C where B is hidden, Enter in A focuses C, and Enter in C hides
                        // the keyboard and calls onComplete.
                        for (int i = index + 1; i < inputs.length && !handled; i++) {
                            InputWidget next = inputs[i];
                            if (next.isVisible() && next.getEditText().getMeasuredHeight() > 0) {
                                next.focusAndShowKeyboard();
                                handled = true;
                            }
                        }
                        // 最後個edittext, 收鍵盤
                        if (!handled) {
                            KeyboardUtils.hideKeyboard(activity);
                            if (listener != null) {
                                listener.onComplete();
                                return true;
                            }
                        }
                        return true;
                    }
                    // Enter key-up is consumed too, so the field's default Enter handling never
                    // runs. Other keys return false and pass through.
                    return true;
                }
                return false;
            }
        });

        // 递归绑定每一个文本框
        bindEnterKeyAt(activity, listener, index + 1, inputs);
    }

    /**
     * Enables focus in both touch and non-touch mode first, since requestFocus fails on a view
     * that is not focusable in the current mode. Null is ignored.
     */
    public static void focusView(View view) {
        if (view != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.requestFocusFromTouch();
        }
    }

    /**
     * 弹出输入法。
     *
     * @param context
     *
     * @param editText
     */
    public static void showKeyboard(final Context context, final EditText editText) {
        focusView(editText);

        // 抽出一个线程MessageQueue#queueIdle,在线程空闲时操作输入框调出输入法
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        // The idle handler runs once the main queue has no pending messages, after the focus
        // change has been processed. Returning false removes the handler, so the keyboard is
        // requested only once. Off the main thread, the view is still focused but no keyboard is
        // requested.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public final boolean queueIdle() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
                return false;
            }
        });
    }

    /**
     * Calls the listener each time an edit leaves the text at exactly length characters. Example
     * with length 6: typing the sixth character fires it, deleting one and retyping fires it
     * again, and pasting seven characters at once does not fire it. The listener must be non-null.
     */
    public static void notifyOnFullLength(final int length, final OnCompleteListener listener, final InputWidget inputWidget) {
        inputWidget.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == length) {
                    listener.onComplete();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * Enables the button only while every input has text, rechecked after any edit in any of them.
     * The state is not set until the first edit. The array needs at least one input, since the
     * first one is read unguarded.
     */
    public static void enableWhenFilled(View button, InputWidget... inputs) {
        enableWhenFilledAt(button, 0, inputs);
    }

    public static void enableWhenFilledAt(final View button, int index, final InputWidget... inputs) {
        inputs[index].getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean filled = true;
                for (InputWidget input : inputs) {
                    if (TextUtils.isEmpty(input.getText())) {
                        filled = false;
                    }
                }

                if (filled) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // 递归绑定每一个文本框, 任一文本框改变都需要重新计算可以提交的条件
        if (index < inputs.length - 1) {
            enableWhenFilledAt(button, index + 1, inputs);
        }
    }

    /**
     * Callback that the helpers above call when an action is finished.
     */
    public interface OnCompleteListener {
        public void onComplete();
    }
}
