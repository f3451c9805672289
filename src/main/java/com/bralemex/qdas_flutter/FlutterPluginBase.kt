package com.bralemex.qdas_flutter

import e.a.c.a.j
import io.flutter.embedding.engine.h.c.c

/**
 * Subclasses supply only channelName(); each engine attach hands this object to a new j for that
 * name, and the other lifecycle hooks do nothing.
 */
abstract class FlutterPluginBase: io.flutter.embedding.engine.h.a, j.c,
    io.flutter.embedding.engine.h.c.a {
    private val tag = "FlutterPluginCompat"

    abstract fun channelName(): String

    override fun onAttachedToEngine(flutterPluginBinding: io.flutter.embedding.engine.h.a.b) {
        j(
            flutterPluginBinding.c().d(),
            channelName()
        ).a(this)
    }

    override fun onDetachedFromEngine(binding: io.flutter.embedding.engine.h.a.b) {
    }

    override fun onAttachedToActivity(activityPluginBinding: c) {
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(activityPluginBinding: c) {
    }

    override fun onDetachedFromActivity() {
    }


}
