/*
 * Connects calls on the "qdas_flutter" method channel to StatAgent, SdkConfig and DeviceIds.
 * onMethodCall picks a handler by method name and answers through the result with null, a string,
 * an error or notImplemented. The Application is read from the registrar's context on each use.
 * "init" sets up and starts the SDK and, once per application object, registers activity callbacks
 * that forward resume and pause. The companion field that records that application is shared by
 * all instances.
 */
package com.bralemex.qdas_flutter

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Build
import device.id.DeviceIds
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import sdk.crash.report.SdkConfig
import sdk.crash.report.StatAgent

class QDasFlutterPlugin(private val registrar: PluginRegistry.Registrar): FlutterPluginBase() {
    /**
     * Stays null until the first "getChannel" call; if the lookup returns null it stays null, so
     * the next call reads the metadata again.
     */
    private var channel: String? = null


    /**
     * The registrar's context is cast to Application; a context of any other type makes this cast
     * throw ClassCastException.
     */
    private val application: Application
        get() = registrar.context() as Application

    /**
     * Dispatches method calls coming from the Dart side.
     * @param call
     * @param result
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {

        when (call.method) {
            "init" -> try {
                // initSdk prints and rethrows any exception, including failed argument casts, so
                // it becomes an "init" error carrying the exception's message.
                initSdk(call)
                result.success(null)
            } catch (e: Exception) {
                result.error("init", e.message, null)
            }
            "getPlatformVersion" -> result.success("Android " + Build.VERSION.RELEASE)
            "getDeviceId" -> result.success(deviceId)
            "getIMEI" -> result.success(imei)
            "getChannel" -> {
                if (channel == null) {
                    channel = getChannel(application)
                }
                result.success(channel)
            }
            "onError" -> {
                reportError(call)
                result.success(null)
            }
            "onEvent" -> {
                trackEvent(call)
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    private fun reportError(call: MethodCall) {
        StatAgent.onError(application, call.arguments as String?)
    }
    private fun initSdk(call: MethodCall) {
        try {
            // Expects a map with a Boolean "debug" and a String "appKey"; a missing key yields
            // null, and casting null to these non-null types throws.
            var map = call.arguments as HashMap<String, Any>;
            var isDebug = map["debug"] as Boolean;
            var appKey = map["appKey"] as String;
            val application: Application? = application
            if (application != null) {
                // enable or disable logging
                SdkConfig.setLoggingEnabled(isDebug)

                // set app key
                SdkConfig.setAppKey(application,appKey)
                // enable catch native crash
                SdkConfig.openAutoCollectNativeCrash()
                // disable catch activity duration
                StatAgent.openActivityDurationTrack(application, false)
                StatAgent.enableCrashCapture(application)

                // init SDK
                StatAgent.init(application)
            }
            // Runs on the application's first successful "init" only; later calls, also through
            // another engine's plugin, keep the one callback already added.
            if (lifecycleApplication !== application) {
                application?.registerActivityLifecycleCallbacks(LifecycleCallbacks())
                lifecycleApplication = application
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }
    /**
     * Returns the DC_CHANNEL metadata string; a missing key gives null, and the initial "" is
     * returned only when the package lookup throws NameNotFoundException.
     */
    fun getChannel(context: Context): String? {
        var channel: String? = ""
        try {
            val applicationInfo = context.packageManager.getApplicationInfo(
                    context.packageName, PackageManager.GET_META_DATA)
            channel = applicationInfo.metaData.getString("DC_CHANNEL")
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return channel
    }

    private fun trackEvent(call: MethodCall) {
        var application: Application = application
        // The arguments must be a map; eventID, attrs, level and plan may be absent and then stay
        // null.
        var map = call.arguments as HashMap<String, Any>;
        var eventID = map["eventID"] as String?;
        var attrs = map["attrs"] as MutableMap<String, String>?;
        var level = map["level"] as String?;
        var plan = map["plan"] as String?;
        // The plan defaults to A; any plan string ending in "B" or "b" selects B, so "planB" gives
        // B and "C" gives A.
        var samplePlan: StatAgent.EventPlan = StatAgent.EventPlan.A
        if (plan != null) {
            samplePlan = if (plan.endsWith("B", true)) StatAgent.EventPlan.B else StatAgent.EventPlan.A
        }

        // The level is matched by suffix, ignoring case: "l9" gives L9 with a count of 1, "xL1"
        // gives L1. An empty, null or other level uses the three-argument onEvent, which passes no
        // count, level or plan.
        if (level != null && level.isNotEmpty()) {

            if (level.endsWith("L9", true)) {
                StatAgent.onEvent(application, eventID, attrs, 1, StatAgent.EventLevel.L9, samplePlan);
            } else if (level.endsWith("L1", true)) {
                StatAgent.onEvent(application, eventID, attrs, 1, StatAgent.EventLevel.L1, samplePlan);
            } else {
                StatAgent.onEvent(application, eventID, attrs);
            }
        } else {
            StatAgent.onEvent(application, eventID, attrs);
        }

    }

    /**
     * Computed by DeviceIds on every access and never cached; M2 serves "getDeviceId" and IMEI
     * serves "getIMEI".
     */
    private val deviceId: String
        get() = DeviceIds.getId(application, DeviceIds.IdType.M2)

    private val imei: String
        get() = DeviceIds.getId(application, DeviceIds.IdType.IMEI)


    /**
     * Forwards resume and pause of every activity in the application to StatAgent; other
     * lifecycle events are ignored.
     */
    class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {
            StatAgent.onResume(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            StatAgent.onPause(activity)
        }

        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    override fun channelName(): String {
        return "qdas_flutter";
    }

    companion object {
        /**
         * The application that already has LifecycleCallbacks registered; one value shared by
         * every plugin instance in the process.
         */
        private var lifecycleApplication: Application? = null

        /**
         * Plugin registration.
         */
        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            // Uses the same channel name that channelName returns and gives each registration its
            // own plugin instance.
            MethodChannel(
                registrar.messenger(),
                "qdas_flutter"
            ).setMethodCallHandler(QDasFlutterPlugin(registrar))
        }


    }
}
