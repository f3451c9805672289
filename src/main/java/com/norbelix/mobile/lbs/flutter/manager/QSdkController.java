/*
 * Bridges Dart calls on a second method channel to the app factory's setup, teardown, run state
 * and identifier getters. Like the data controller, it is a lazily created singleton. The plugin
 * calls its init on engine attach, which stores the application context and registers the handler,
 * and calls done to unregister it. The "init" call is order-sensitive: it reads the optional test
 * flag, installs the data engine's initializing callback, initializes the app factory with or
 * without an API key, and only then applies the optional debug mode.
 */
package com.norbelix.mobile.lbs.flutter.manager;

import android.content.Context;
import android.widget.Toast;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.datafactory.QHDataFactory;

import io.flutter.Log;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class QSdkController implements MethodChannel.MethodCallHandler {

    private static final String TAG = QSdkController.class.getSimpleName();

    private static volatile QSdkController sInstance;
    private MethodChannel methodChannel;
    /**
     * Holds the application context from init; the initializing callback uses it for its toast, so
     * init must run before any "init" call arrives.
     */
    private Context context;
    /**
     * Kept across calls, so a later "init" without a "test" key reuses the earlier value.
     */
    private boolean testService = false;

    public static QSdkController getInstance() {
        if (sInstance == null) {
            synchronized (QSdkController.class) {
                if (sInstance == null) sInstance = new QSdkController();
            }
        }
        return sInstance;
    }

    void init(Context context, BinaryMessenger binaryMessenger) {
        methodChannel = new MethodChannel(binaryMessenger, "qihu_lbs_manager");
        methodChannel.setMethodCallHandler(this);
        this.context = context;

        Log.d(TAG, "create sdk_controller ");
    }

    void done() {
        methodChannel.setMethodCallHandler(null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Map<String, Object> params = (Map<String, Object>) call.arguments();
        switch (call.method) {
            case "init":
                if (params.containsKey("test")) {
                    testService = (boolean) call.argument("test");
                }
                // The callback reads the testService field at the moment it runs, so it sees the
                // latest flag. With the flag set, it shows a short toast and returns false;
                // otherwise it returns true.
                QHDataFactory.getSingletonInstance().setOnDataEngineInitializingCallback(new QHDataFactory.OnDataEngineInitializingCallback() {
                    @Override
                    public boolean onInitializing() {
                        if (testService)
                            Toast.makeText(context, "地图数据使用测试地址", Toast.LENGTH_SHORT).show();
                        return !testService;
                    }
                });

                boolean success = false;
                if (params.containsKey("apiKey")) {
                    String apiKey = (String) call.argument("apiKey");
                    success = QHAppFactory.init(context, apiKey);
                } else {
                    success = QHAppFactory.init(context);
                }

                if (params.containsKey("debug")) {
                    QHAppFactory.setDebugMode((boolean) call.argument("debug"));
                }

                result.success(success);
                break;
            case "done":
                QHAppFactory.done();
                result.success(true);
                break;
            case "setRunState":
                if (params.containsKey("state")) {
                    // The state must arrive as a 32-bit int. The reply is false when the key is
                    // absent and true after setViewState otherwise.
                    QHAppFactory.setViewState((int) call.argument("state"));
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            case "getRunState":
                result.success(QHAppFactory.getViewState());
                break;
            case "getM2":
                result.success(QHAppFactory.getUserId());
                break;
            case "getOaid":
                result.success(QHAppFactory.getOAID());
                break;
            default:
                result.notImplemented();
                Log.e(TAG, "called unimplemented method");
                break;
        }
    }

}
