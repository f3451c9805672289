/*
 * Holds the process-wide search state. attach stores the Android context and messenger and listens
 * on a shared channel. Its handler configures Search (API key, URI scheme, debug flag) and creates
 * or releases the per-id SearchController objects kept in controllerMap. Controllers are built
 * from the stored context and messenger, so attach must come first. detach removes the shared
 * handler, destroys every controller and clears the stored references.
 */
package com.norbelix.mobile.lbs.flutter.search;

import android.content.Context;

import com.norbelix.mobile.lbs.search.Search;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class SearchFactory {
    private static final String TAG = "SearchFactory";

    static BinaryMessenger binaryMessenger;
    static Context context;

    private static MethodChannel globalChannel;

    private SearchFactory(){ throw new IllegalStateException("Utility SearchFactory class"); }

    /**
     * Maps each instance id to its single live controller.
     */
    static Map<Integer, SearchController> controllerMap = new HashMap<>();

    static MethodChannel.MethodCallHandler globalMethodHandler = new MethodChannel.MethodCallHandler() {
        @Override
        public void onMethodCall(MethodCall call, MethodChannel.Result result) {
            switch (call.method){
                case "init":
                    String apiKey = Convert.toString(call.argument("apiKey"));
                    String uri = Convert.toString(call.argument("uri"));
                    // debug is required here: a missing value makes toBoolean throw
                    // NullPointerException, so init, scheme and debug are then all left unapplied.
                    Boolean debug = Convert.toBoolean(call.argument("debug"));

                    String message = "apiKey: " + apiKey + "," + uri+ "," + context.getPackageName();

                    Search.init(context, apiKey);
                    Search.setURI_Scheme(uri);
                    // Unlike the geocoder factory, init also applies the debug flag together with
                    // the key and scheme.
                    Search.setDebug(debug);
                    result.success(true);
                    break;

                // done, createInstance and releaseInstance send no result; unknown names get
                // notImplemented.
                case "done":
                    break;

                case "setDebug":
                    // These take the bare argument rather than a map entry.
                    Search.setDebug((Boolean) call.arguments());
                    result.success(true);
                    break;

                case "setScheme":
                    Search.setURI_Scheme(Convert.toString(call.arguments()));
                    result.success(true);
                    break;

                case "createInstance":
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

        // This shared channel is distinct from the per-instance channels, which add "_" and the
        // id.
        globalChannel =  new MethodChannel(messenger, "qihu_lbs_search");
        globalChannel.setMethodCallHandler(globalMethodHandler);
    }

    public static void detach(){
        // This needs a prior attach, because globalChannel is assigned only there.
        globalChannel.setMethodCallHandler(null);
        for (SearchController searchController : controllerMap.values()) {
            searchController.destroy();
        }
        controllerMap.clear();
        context = null;
        binaryMessenger = null;
    }

    public static void createInstance(int id){
        // Releasing first lets a reused id replace its old controller, which is destroyed before
        // the new one registers on the same channel name.
        releaseInstance(id);
        SearchController searchController = new SearchController(context, id, binaryMessenger);
        controllerMap.put(id, searchController);
    }

    public static void releaseInstance(int id){
        // An unknown id does nothing.
        if(controllerMap.containsKey(id)) {
            SearchController searchController = controllerMap.get(id);
            searchController.destroy();
            controllerMap.remove(id);
        }
    }
}
