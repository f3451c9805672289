package com.bralemex.qdas_flutter

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel

/**
 * Subclasses supply only channelName(); each engine attach hands this object to a new MethodChannel for that
 * name, and the other lifecycle hooks do nothing.
 */
abstract class FlutterPluginBase: FlutterPlugin, MethodChannel.MethodCallHandler,
    ActivityAware {
    private val tag = "FlutterPluginCompat"

    abstract fun channelName(): String

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        MethodChannel(
            flutterPluginBinding.getFlutterEngine().getDartExecutor(),
            channelName()
        ).setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }

    override fun onAttachedToActivity(activityPluginBinding: ActivityPluginBinding) {
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(activityPluginBinding: ActivityPluginBinding) {
    }

    override fun onDetachedFromActivity() {
    }


}
