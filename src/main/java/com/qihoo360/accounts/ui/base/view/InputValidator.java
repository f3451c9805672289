/*
 * Single-method check that returns whether the given input is acceptable.
 */
package com.qihoo360.accounts.ui.base.view;

import android.content.Context;

public interface InputValidator {
    boolean validate(Context context, CharSequence input);
}
