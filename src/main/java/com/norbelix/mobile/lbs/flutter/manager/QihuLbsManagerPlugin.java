/*
 * Flutter plugin entry point. On engine attach it sets up both controller singletons on the
 * engine's messenger with the application context, and on detach it unregisters their channel
 * handlers in the same order.
 */
package com.norbelix.mobile.lbs.flutter.manager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * 控制地图Sdk的初始化，反初始化
 */
public class QihuLbsManagerPlugin implements FlutterPlugin {
    private static final String TAG = "QManagerPlugin";

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        QSdkController.getInstance().init(binding.getApplicationContext(), binding.getBinaryMessenger());
        QDataController.getInstance().init(binding.getApplicationContext(), binding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        QSdkController.getInstance().done();
        QDataController.getInstance().done();
    }
}
