/*
 * Shows and hides the soft keyboard through the system InputMethodManager. The Activity overload
 * of hideKeyboard finds the focused view and hands it to the Context/View overload, which hides
 * the keyboard by that view's window token.
 */
package com.qihoo360.accounts.ui.base.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    /**
     * Hides the soft keyboard of the activity's focused view, if any.
     */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            hideKeyboard(activity, focus);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, EditText editText) {
        // Focus comes first because showSoftInput acts on the view that holds input focus; without
        // it the keyboard may not appear.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made explicitly by the user.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
