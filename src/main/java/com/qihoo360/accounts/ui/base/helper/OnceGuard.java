/*
 * Runs an action on the first runOnce call and ignores later calls.
 */
package com.qihoo360.accounts.ui.base.helper;

public class OnceGuard {

    public interface Action {
        void run();
    }

    private boolean pending = true;

    public void runOnce(Action action) {
        if (pending) {
            action.run();
            // Cleared only after run() returns, so an action that throws is tried again.
            pending = false;
        }
    }
}
