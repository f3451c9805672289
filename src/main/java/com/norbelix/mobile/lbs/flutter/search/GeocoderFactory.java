/*
 * Holds the process-wide geocoding state. attach stores the Android context and messenger and
 * listens on a shared channel. Its handler configures GeocodeSearch (API key, URI scheme, debug
 * flag) and creates or releases the per-id GeocoderController objects kept in controllerMap.
 * attach must run before createInstance, because controllers are built from the stored context and
 * messenger. detach removes the shared handler, destroys every controller and clears the stored
 * references.
 */
package com.norbelix.mobile.lbs.flutter.search;

import android.content.Context;

import com.norbelix.mobile.lbs.geocoder.GeocodeSearch;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class GeocoderFactory {
    private static final String TAG = "GeocoderFactory";

    /**
     * These are set by attach and read when each controller is constructed.
     */
    static BinaryMessenger binaryMessenger;
    static Context context;

    private static MethodChannel globalChannel;

    private GeocoderFactory(){ throw new IllegalStateException("Utility GeocoderFactory class"); }

    /**
     * Maps each instance id to its single live controller.
     */
    static Map<Integer, GeocoderController> controllerMap = new HashMap<>();

    static MethodChannel.MethodCallHandler globalMethodHandler = new MethodChannel.MethodCallHandler() {
        @Override
        public void onMethodCall(MethodCall call, MethodChannel.Result result) {
            switch (call.method){
                case "init":
                    // init reads its arguments as map entries; a missing key yields null, which is
                    // passed on as is.
                    String apiKey = Convert.toString(call.argument("apiKey"));
                    String uri = Convert.toString(call.argument("uri"));

                    String message = "apiKey: " + apiKey + "," + uri + "," + context.getPackageName();

                    GeocodeSearch.init(context, apiKey);
                    GeocodeSearch.setURI_Scheme(uri);
                    result.success(true);
                    break;

                // These cases send no result, so the caller gets no reply; unknown method names
                // get notImplemented.
                case "done":
                    break;

                case "setDebug":
                    // setDebug and setScheme take the bare argument rather than a map entry.
                    GeocodeSearch.setDebug((Boolean) call.arguments());
                    result.success(true);
                    break;

                case "setScheme":
                    GeocodeSearch.setURI_Scheme(Convert.toString(call.arguments()));
                    result.success(true);
                    break;

                case "createInstance":
                    // The argument is the bare instance id as a number.
                    createInstance(Convert.toInt(call.arguments()));
                    break;

                case "releaseInstance":
                    releaseInstance(Convert.toInt(call.arguments()));
                    break;

                default:
                    result.notImplemented();
                    break;
            }
        }
    };

    public static void attach(Context androidContext, BinaryMessenger messenger){
        context = androidContext;
        binaryMessenger = messenger;

        globalChannel =  new MethodChannel(messenger, "qihu_lbs_geocoder");
        globalChannel.setMethodCallHandler(globalMethodHandler);
    }

    public static void detach(){
        // This needs a prior attach, because globalChannel is assigned only there.
        globalChannel.setMethodCallHandler(null);
        for (GeocoderController geocoderController : controllerMap.values()) {
            geocoderController.destroy();
        }
        controllerMap.clear();
        context = null;
        binaryMessenger = null;
    }

    public static void createInstance(int id){
        // Releasing first means a repeated id, such as createInstance(5) twice, destroys the old
        // controller before a new one takes over the same channel name.
        releaseInstance(id);
        GeocoderController geocoderController = new GeocoderController(context, id, binaryMessenger);
        controllerMap.put(id, geocoderController);
    }

    public static void releaseInstance(int id){
        // An unknown id does nothing.
        if(controllerMap.containsKey(id)) {
            GeocoderController geocoderController = controllerMap.get(id);
            geocoderController.destroy();
            controllerMap.remove(id);
        }
    }
}
