package com.qihoo360.accounts.ui.base.p;

/**
 * A user action that a view hands back to its presenter (a tap, a key press).
 */
public interface ActionCallback {
    void call();
}
