/*
 * Registers the platform view factory for the qihu_lbs_basemap view type, through either the
 * legacy registerWith path or the embedding's engine and activity callbacks. On the embedding
 * path, onAttachedToEngine saves the messenger and view registry, and onAttachedToActivity
 * registers the factory only once both have been saved. The detach and reattach callbacks do
 * nothing.
 */
package com.norbelix.mobile.lbs.flutter.basemap;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class QihuLbsBasemapPlugin implements FlutterPlugin, ActivityAware {

    private static final String VIEW_TYPE = "qihu_lbs_basemap";
    private BinaryMessenger mMessenger;
    private PlatformViewRegistry mPlatformViewRegistry;
    /**
     * Plugin registration.
     */
    public static void registerWith(FlutterEngine registry) {
        // Uses the class's canonical name as the plugin key. If the shim registry already holds
        // it, registration is skipped so the factory is not added twice.
        final String key = QihuLbsBasemapPlugin.class.getCanonicalName();
        ShimPluginRegistry registrar = new ShimPluginRegistry(registry);
        if (registrar.hasPlugin(key)) {
            return;
        }
        PluginRegistry.Registrar register = registrar.registrarFor(key);
        register.platformViewRegistry().registerViewFactory(VIEW_TYPE, new QihuLbsMapViewFactory(register.messenger()));
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
       if(binding == null){
           return;
       }
        mMessenger = binding.getBinaryMessenger();
       // With no messenger, the registry is left unset as well, so onAttachedToActivity will not
       // register a factory.
       if(mMessenger == null){
           return;
       }
       mPlatformViewRegistry = binding.getPlatformViewRegistry();
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {

    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        if(binding == null){
            return;
        }
        if(mPlatformViewRegistry != null && mMessenger!= null){
            mPlatformViewRegistry.registerViewFactory(VIEW_TYPE, new QihuLbsMapViewFactory(mMessenger));
        }
    }

    @Override
    public void onDetachedFromActivity() {

    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {

    }
}
