/*
 * Registers the top-level "qihu_lbs_navigation" channel through either the older Registrar entry
 * point or the FlutterPlugin attach callback, and passes the context and messenger to
 * NavigationManager. Dart then calls createNavigation and destroyNavigation with a view id to add
 * or release a per-view NavigationController, and showToast to show a long Android toast.
 */
package com.norbelix.mobile.lbs.flutter.navigation;

import android.content.Context;
import android.widget.Toast;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class QihuLbsNavigationPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private final static String TAG = "NavigationPlugin";
    private BinaryMessenger binaryMessenger;
    private MethodChannel methodChannel;
    private Context context;

    /**
     * Entry point for the older embedding; sets up the same state as onAttachedToEngine.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final QihuLbsNavigationPlugin plugin = new QihuLbsNavigationPlugin();
        plugin.context = registrar.context();
        plugin.binaryMessenger = registrar.messenger();
        plugin.methodChannel = new MethodChannel(plugin.binaryMessenger, "qihu_lbs_navigation");
        plugin.methodChannel.setMethodCallHandler(plugin);
        NavigationManager.init(plugin.context, plugin.binaryMessenger);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // The application context is kept for showToast and shared with NavigationManager.
        context = binding.getApplicationContext();
        binaryMessenger = binding.getBinaryMessenger();
        methodChannel = new MethodChannel(binaryMessenger, "qihu_lbs_navigation");
        methodChannel.setMethodCallHandler(this);
        NavigationManager.init(context, binaryMessenger);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Only the top-level channel is unbound here; controllers held by NavigationManager keep
        // their own per-view channels.
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("createNavigation")) {
            // This id becomes the suffix of the per-view channel name, so Dart must open
            // "qihu_lbs_navigation_" plus the same id.
            int nativeId = (int) call.argument("id");
            NavigationManager.createNavigation(nativeId);
            result.success(null);
        } else if (call.method.equals("destroyNavigation")) {
            int nativeId = (int) call.argument("id");
            NavigationManager.destroyNavigation(nativeId);
            result.success(null);
        } else if (call.method.equals("showToast")) {
            String msg = (String) call.argument("msg");
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            result.success(null);
        } else {
            result.notImplemented();
        }
    }
}
