/*
 * Registers one BroadcastReceiver on the given context for connectivity changes and screen-on
 * events, then calls the listener's onStart directly on the calling thread. Each broadcast reads
 * the network state when it arrives and posts the matching callback to the SDK's task executor.
 */
package sdk.crash.report.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.account.util.NetUtil;
import sdk.crash.report.task.TaskExecutor;

/**
 * Tells a listener, on the SDK's thread, when connectivity changes and when the screen comes on,
 * with whether the network is up and its type (ConnectivityManager.TYPE_*, -1 for none).
 */
public final class NetworkMonitor {
    public interface NetworkityListener {
        void onConnectivityChanged(boolean networkIsAvailable, int networkClass);

        void onScreenOn(boolean networkIsAvailable, int networkClass);

        void onStart();
    }

    public static void register(final Context context, final NetworkityListener listener) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, final Intent intent) {
                // The state is read when the broadcast arrives, not when the task runs, so the
                // callback reports the state at that moment.
                final boolean available = NetUtil.isNetworkAvailable(context);
                NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                final int networkClass = info == null ? -1 : info.getType();
                // intent is final so the task can tell screen-on from connectivity when it runs.
                TaskExecutor.get(context).execute(() -> {
                    if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                        listener.onScreenOn(available, networkClass);
                    } else {
                        listener.onConnectivityChanged(available, networkClass);
                    }
                });
            }
        }, filter);
        // Called synchronously once registration returns.
        listener.onStart();
    }
}
