/*
 * Listens for connectivity and screen-on callbacks from NetworkMonitor and, when a network is
 * available, decides whether to push stored statistics right away. It reads and writes StatAgent's
 * package-level sessionStartMillis, uploading and uploadFailed fields, so its behaviour depends on
 * what StatAgent's resume path has already recorded.
 */
package sdk.crash.report;

import android.content.Context;

import sdk.crash.report.common.DateStore;
import sdk.crash.report.common.DateStore.DateKey;
import sdk.crash.report.common.Logger;
import sdk.crash.report.common.NetworkMonitor;
import sdk.crash.report.common.SessionStore;
import sdk.crash.report.upload.Uploader;

final class SessionListener implements NetworkMonitor.NetworkityListener {
    final Context context;
    
    SessionListener(Context context) {
        this.context = context;
    }
    
    @Override
    public void onConnectivityChanged(boolean networkIsAvailable, int networkClass) {
        Logger.debug("QHStatAgent", "onConnectivityChanged:networkIsAvailable=" + networkIsAvailable
                + ",networkClass=" + networkClass);
        if (networkIsAvailable) {
            tryUpload();
        }
    }

    /**
     * Runs on the callback's thread, so the one-second sleep and any upload block that thread.
     * Nothing happens in manual or safe mode, or unless a start date was marked today, which
     * StatAgent's resume task does when a new session begins.
     */
    private void tryUpload() {
        if (SdkConfig.isManualMode(context)) {
            return;
        }
        if (SdkConfig.isSafeMode(context)) {
            return;
        }
        if (!DateStore.isToday(context, DateKey.StartDate.name())) {
            return;
        }
        // Refreshes the session with the start time of the latest resume before deciding whether
        // to upload.
        SessionStore.touchSession(context, StatAgent.sessionStartMillis);
        // On the first send of the day, an upload is retried only if an earlier attempt was
        // flagged as failed. The uploading flag makes a second callback return instead of starting
        // an overlapping immediate upload.
        if (!DateStore.isToday(context, DateKey.LastSendDate.name())) {
            if (StatAgent.uploadFailed) {
                Logger.debug("QHStatAgent", "立即上报");
                if (StatAgent.uploading) {
                    return;
                }
                StatAgent.uploading = true;
                Logger.upload(context, true); // 立即上报
                StatAgent.uploading = false;
            }
        } else {
            try {
                // The pause comes before the pending-data check. Any exception, including an
                // interrupted sleep, is swallowed, so the callback never throws.
                Thread.sleep(1000);
                if (Uploader.hasPendingData(context)) {
                    Logger.debug("QHStatAgent", "has data, starting...");
                    Logger.upload(context, false); // 立即上报缓存
                } 
            } catch (Throwable t) {
            }
        }
    }
    
    @Override
    public void onScreenOn(boolean networkIsAvailable, int networkClass) {
        Logger.debug("QHStatAgent", "onScreenOn:networkIsAvailable=" + networkIsAvailable
                + ",networkClass=" + networkClass);
        if (networkIsAvailable) {
            tryUpload();
        }
    }
    
    @Override
    public void onStart() {
    }
}
