/*
 * Registers the app's plugins with the engine's plugin registry, in a fixed order, when called
 * with the engine. Most are created and added directly. One still uses the older registerWith
 * style, reached through a ShimPluginRegistry that wraps the same engine.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;

/**
 * Registers the app's Flutter plugins with the engine.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new com.q360.app.qihu_app_utils.QihuAppUtilsPlugin());
        flutterEngine.getPlugins().add(new com.norbelix.mobile.lbs.flutter.manager.QihuLbsManagerPlugin());
        flutterEngine.getPlugins().add(new com.norbelix.mobile.lbs.flutter.utils.QihuLbsUtilsPlugin());
        flutterEngine.getPlugins().add(new com.norbelix.mobile.lbs.flutter.basemap.QihuLbsBasemapPlugin());
        // The shim adapts the older registrar interface to the engine, and the string passed is
        // the key the plugin is registered under.
        com.bralemex.qdas_flutter.QDasFlutterPlugin.registerWith(
                new ShimPluginRegistry(flutterEngine).registrarFor("com.bralemex.qdas_flutter.QDasFlutterPlugin"));
        flutterEngine.getPlugins().add(new com.norbelix.mobile.lbs.flutter.location.QihuLbsLocationPlugin());
        flutterEngine.getPlugins().add(new com.norbelix.mobile.lbs.flutter.navigation.QihuLbsNavigationPlugin());
        flutterEngine.getPlugins().add(new com.norbelix.mobile.lbs.flutter.search.QihuLbsSearchPlugin());
    }
}
