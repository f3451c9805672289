// Stand-in for the push SDK's client agent (the vendor's push SDK cannot be had): it records that
// statistics and the push client were started, and logs it.
package com.qihoo.pushsdk.cx;

import android.content.Context;
import android.util.Log;

public class PushClientAgent {
    private static final PushClientAgent INSTANCE = new PushClientAgent();

    private boolean statisticsActive;
    private boolean started;

    public static PushClientAgent getInstance() {
        return INSTANCE;
    }

    public void activeStatistics(Context context) {
        statisticsActive = true;
        Log.i("PushClientAgent", "statistics active for " + context.getPackageName());
    }

    public void start(Context context) {
        started = true;
        Log.i("PushClientAgent", "push client started for " + context.getPackageName());
    }

    public boolean isStatisticsActive() {
        return statisticsActive;
    }

    public boolean isStarted() {
        return started;
    }
}
