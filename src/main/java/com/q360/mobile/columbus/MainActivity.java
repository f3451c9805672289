package com.q360.mobile.columbus;

import com.qihoo.pushsdk.cx.PushClientAgent;

import e.a.c.a.j;

import io.flutter.embedding.android.e_2;
import io.flutter.embedding.engine.a_2;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends e_2 {

    /**
     * Static so that UpdateManager can send onUpdateNotice back. Both stay null until b has run.
     */
    public static j updateChannel, pushChannel;

    @Override
    public void b(a_2 flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // Must come before any channel call, because checkUpdate and cancelDownload do nothing
        // while the context is null.
        UpdateManager.getInstance().setContext(this);
        updateChannel = new j(flutterEngine.d().a(), "v5_update");
        updateChannel.a((call, result) -> {
            if (call.a.equals("startupdate")) {
                int type = call.a("checktype");
                String a = "update      " + type;
                UpdateManager.getInstance().checkUpdate(type);
            } else if (call.a.equals("stopdownload")) {
                UpdateManager.getInstance().cancelDownload();
                UpdateManager.getInstance().hideAllDialogs();
            } else {
                result.a();
            }
        });
        pushChannel = new j(flutterEngine.d().a(), "qihu_app_push");
        pushChannel.a((call, result) -> {
            if (call.a.equals("init")) {
                // A failure to start push is swallowed.
                try {
                    PushClientAgent.getInstance().activeStatistics(getApplicationContext());
                    PushClientAgent.getInstance().start(getApplicationContext());
                } catch (Exception e) {
                }
            } else {
                result.a();
            }
        });
    }
}
