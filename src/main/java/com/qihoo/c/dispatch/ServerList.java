/*
 * One cached set of push servers for a dispatcher key. It stores the fetch time on the
 * elapsedRealtime clock and a retry counter that DispatchManager reads to decide when to refetch.
 */
package com.qihoo.c.dispatch;

import android.os.SystemClock;

import com.qihoo.pushsdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ServerList {
    private static final String TAG = "b";
    private long lastUpdateTime;
    /**
     * 请求重试次数
     */
    private int retryCount;
    public List<PushConfig> servers;

    public ServerList() {
        this.retryCount = 0;
        this.lastUpdateTime = 0;
        this.servers = new ArrayList<PushConfig>();
    }

    public synchronized void setServers(List<PushConfig> servers) {
        this.servers = servers;
    }

    public synchronized boolean isEmpty() {
        return servers == null || servers.isEmpty();
    }

    /**
     * Once the DispatchSettings TTL has passed, this also empties the list. With a TTL of 600000
     * and an update 700000 ms ago, it returns true and the entry stays empty.
     */
    public boolean isExpired() {
        long delta = SystemClock.elapsedRealtime() - lastUpdateTime;
        if (delta > DispatchSettings.getInstance().getCacheTtl()) {
            LogUtils.d(TAG, "isExpires is true,and clear the pushConfig list");
            servers.clear();
            return true;
        }
        return false;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
