/*
 * Hosts the Flutter UI and bridges two method channels to native code. "v5_update" drives the
 * UpdateManager singleton, and "qihu_app_push" starts the push client. The update channel is also
 * kept in a static field so UpdateManager can call back into Dart.
 */
package com.q360.mobile.columbus;

import com.qihoo.pushsdk.cx.PushClientAgent;

import io.flutter.plugin.common.MethodChannel;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {

    /**
     * Static so that UpdateManager can send onUpdateNotice back. Both stay null until configureFlutterEngine has run.
     */
    public static MethodChannel updateChannel, pushChannel;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // The context is set before any channel call can arrive, because checkUpdate and
        // cancelDownload return early while it is null.
        UpdateManager.getInstance().setContext(this);
        updateChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "v5_update");
        updateChannel.setMethodCallHandler((call, result) -> {
            if (call.method.equals("startupdate")) {
                // checktype must arrive as an integer so it can unbox into int; its value becomes
                // the mode kept by UpdateManager.
                int type = call.argument("checktype");
                UpdateManager.getInstance().checkUpdate(type);
                result.success(null);
            } else if (call.method.equals("stopdownload")) {
                UpdateManager.getInstance().cancelDownload();
                UpdateManager.getInstance().hideAllDialogs();
                result.success(null);
            } else {
                result.notImplemented();
            }
        });
        pushChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "qihu_app_push");
        pushChannel.setMethodCallHandler((call, result) -> {
            if (call.method.equals("init")) {
                // Push start failures are swallowed, so Dart receives success either way.
                try {
                    PushClientAgent.getInstance().activeStatistics(getApplicationContext());
                    PushClientAgent.getInstance().start(getApplicationContext());
                } catch (Exception e) {
                }
                result.success(null);
            } else {
                result.notImplemented();
            }
        });
    }
}
