/*
 * Exposes the data factory's lifecycle and its version and provider queries to Dart over one
 * method channel, as a process-wide singleton. The plugin calls init with the engine's messenger
 * to create the channel and register this object as its handler, and calls done to unregister it.
 * done needs init to have run first, because methodChannel stays null until then. Each incoming
 * call is matched by method name and answered with true or with the value of the matching factory
 * getter.
 */
package com.norbelix.mobile.lbs.flutter.manager;

import android.content.Context;

import com.norbelix.mobile.lbs.datafactory.QHDataFactory;

import io.flutter.Log;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class QDataController implements MethodChannel.MethodCallHandler {
    private static final String TAG = QDataController.class.getSimpleName();

    /**
     * volatile so that the double-checked lazy creation in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile QDataController sInstance;
    private MethodChannel methodChannel;

    public static QDataController getInstance() {
        if (sInstance == null) {
            synchronized (QDataController.class) {
                if (sInstance == null) sInstance = new QDataController();
            }
        }
        return sInstance;
    }

    void init(Context context, BinaryMessenger binaryMessenger) {
        methodChannel = new MethodChannel(binaryMessenger, "qihu_lbs_data");
        methodChannel.setMethodCallHandler(this);
        Log.d(TAG, "create data_controller ");
    }

    /**
     * Clears the handler but keeps the channel object; a later init replaces it with a new
     * channel.
     */
    void done() {
        methodChannel.setMethodCallHandler(null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Map<String, Object> params = (Map<String, Object>) call.arguments();
        // An unknown method name gets notImplemented, which the Dart side sees as a missing-plugin
        // error, and an error is logged.
        switch (call.method) {
            case "init":
                QHDataFactory.getSingletonInstance().init();
                result.success(true);
                break;
            case "done":
                QHDataFactory.getSingletonInstance().done();
                result.success(true);
                break;
            case "getOnlineVer":
                result.success(QHDataFactory.getSingletonInstance().getOnlineVer());
                break;
            case "getStyleVer":
                result.success(QHDataFactory.getSingletonInstance().getStyleVer());
                break;
            case "getCensorCode":
                result.success(QHDataFactory.getSingletonInstance().getCensorCode());
                break;
            case "getDataProvider":
                result.success(QHDataFactory.getSingletonInstance().getDataProvider());
                break;
            case "getTrafficProvider":
                result.success(QHDataFactory.getSingletonInstance().getTrafficProvider());
                break;
            case "getImageProvider":
                result.success(QHDataFactory.getSingletonInstance().getImageProvider());
                break;
            default:
                result.notImplemented();
                Log.e(TAG, "called unimplemented method");
                break;
        }
    }
}
