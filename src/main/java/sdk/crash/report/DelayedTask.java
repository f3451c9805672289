/*
 * Wraps background work as a Runnable that can first wait briefly for a device key and then always
 * calls the subclass's execute; anything thrown while waiting or executing is caught and dropped.
 */
package sdk.crash.report;

import android.text.TextUtils;

import sdk.crash.report.common.Logger;
import sdk.crash.report.common.SdkEnv;

public abstract class DelayedTask implements Runnable {
    /**
     * When true, run polls for the device key before executing; when false, execute runs at once.
     */
    private boolean waitForData;

    public DelayedTask(boolean waitForData) {
        this.waitForData = waitForData;
    }

    @Override
    public void run() {
        try {
            // The wait happens only if the key is empty and waiting was requested; it checks every
            // 500 ms and stops at about 5 seconds.
            if (TextUtils.isEmpty(Logger.getDeviceKey(SdkEnv.getContext())) && waitForData) {
                long t0 = System.currentTimeMillis();
                // wait up to 5 seconds for the device key to become available
                while (System.currentTimeMillis() - t0 < 5000
                        && TextUtils.isEmpty(Logger.getDeviceKey(SdkEnv.getContext()))) {
                    Thread.sleep(500);
                }
            }
            // Reached whether or not the key turned up in time.
            execute();
        } catch (Throwable e) {
        }
    }

    public abstract void execute() throws Throwable;
}
