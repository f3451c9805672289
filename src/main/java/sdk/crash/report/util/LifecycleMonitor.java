/*
 * Turns the application's activity start and stop callbacks into calls on one listener, each
 * carrying how many activities are currently started. The stop callback reports the count after
 * decrementing, so a listener sees the app go to the background when that count reaches zero.
 */
package sdk.crash.report.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Tells a listener each time an activity of the app starts or stops, with the count of started ones:
 * isFirst when the app comes to the foreground, isLast when it goes to the background.
 */
public final class LifecycleMonitor {
    public interface Listener {
        void onForeground(boolean isFirst, int activityCount);

        void onBackground(boolean isLast, int activityCount);

        void onIdle();
    }

    /**
     * Registers on the application context, so the callbacks cover every activity of the process
     * and not only the one passed in. Each call adds one more independent counter and listener.
     */
    public static void register(Context context, final Listener listener) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    // Count of activities started and not yet stopped, shared by both overrides.
                    // Lifecycle callbacks arrive on the main thread, so its updates do not
                    // interleave.
                    int started;

                    @Override
                    public void onActivityStarted(Activity activity) {
                        started++;
                        // isFirst is true only on the step from 0 to 1. When one activity opens
                        // another, the new one starts before the old one stops, so the count goes
                        // 1, 2, 1 and neither flag turns true.
                        listener.onForeground(started == 1, started);
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        started--;
                        // isLast is true only when the count returns to 0, that is, when no
                        // activity remains started.
                        listener.onBackground(started == 0, started);
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
    }
}
