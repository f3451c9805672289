/*
 * Passes one focus-change event on to each added listener, so several helpers can share the single
 * focus-listener slot of a View.
 */
package com.qihoo360.accounts.ui.util;

import android.view.View;

import java.util.HashSet;

/**
 * Dispatches focus changes to several {@link View.OnFocusChangeListener}s.
 */
public class FocusChangeDispatcher implements View.OnFocusChangeListener {

    /**
     * Because this is a HashSet, adding the same listener twice registers it once, and the call
     * order is unspecified.
     */
    private HashSet<View.OnFocusChangeListener> listeners = new HashSet<>();

    public void addListener(View.OnFocusChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        for (View.OnFocusChangeListener listener : listeners) {
            listener.onFocusChange(v, hasFocus);
        }
    }
}
