package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plugins with the engine.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new com.norbelix.mobile.lbs.flutter.manager.QihuLbsManagerPlugin());
        flutterEngine.getPlugins().add(new com.norbelix.mobile.lbs.flutter.utils.QihuLbsUtilsPlugin());
        flutterEngine.getPlugins().add(new com.norbelix.mobile.lbs.flutter.basemap.QihuLbsBasemapPlugin());
        flutterEngine.getPlugins().add(new com.norbelix.mobile.lbs.flutter.search.QihuLbsSearchPlugin());
    }
}
