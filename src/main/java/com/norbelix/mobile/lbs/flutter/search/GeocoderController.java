/*
 * Serves one geocoder instance over its own method channel, named with the instance id. Dart calls
 * geocode or regeocode, the controller builds a query, starts the lookup on its GeocodeSearch and
 * replies true, or false once the controller is destroyed or an argument is missing. The raw
 * result text comes back through the listener, which sends it to Dart as an onGeocodeResult or
 * onRegeocodeResult call on the same channel. GeocoderFactory creates each controller and calls
 * destroy when the id is released.
 */
package com.norbelix.mobile.lbs.flutter.search;

import android.content.Context;
import android.util.Log;

import com.norbelix.mobile.lbs.geocoder.GeocodeQuery;
import com.norbelix.mobile.lbs.geocoder.GeocodeSearch;
import com.norbelix.mobile.lbs.geocoder.RegeocodeQuery;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class GeocoderController implements MethodChannel.MethodCallHandler{
    private static final String TAG = "GeocoderController";

    private MethodChannel methodChannel;
    private GeocodeSearch mGeocodeSearch;

    private int instanceId;


    /**
     * Passes the result string to Dart unchanged; the int argument is not forwarded.
     */
    GeocodeSearch.GeocoderRawListener mGeocodeRawListener = new GeocodeSearch.GeocoderRawListener() {
        @Override
        public void onGeocodeResult(String s, int i) {
            String message = "onGeocodeResult: " + String.valueOf(s).replace("\r", "").replace("\n", "");

            methodChannel.invokeMethod("onGeocodeResult", s);
        }

        @Override
        public void onRegeoCodeResult(String s, int i) {
            String message = "onRegeoCodeResult: " + String.valueOf(s).replace("\r", "").replace("\n", "");

            // Dart receives the name onRegeocodeResult, spelled differently from this listener
            // method.
            methodChannel.invokeMethod("onRegeocodeResult", s);
        }
    };

    public GeocoderController(Context context, int instanceId, BinaryMessenger messenger) {

        this.instanceId = instanceId;

        // Instance id 3, for example, gives the channel "qihu_lbs_geocoder_3", separate from the
        // shared factory channel "qihu_lbs_geocoder".
        methodChannel = new MethodChannel(messenger, "qihu_lbs_geocoder_" + this.instanceId);
        methodChannel.setMethodCallHandler(this);

        mGeocodeSearch = new GeocodeSearch(context);
        mGeocodeSearch.setOnGetGeoCodeRawResultListener(mGeocodeRawListener);

        String message = "create geocode "+ this.instanceId;
    }

    /**
     * Removes the channel handler and drops the search object, so any call that still reaches
     * onMethodCall replies false.
     */
    void destroy(){
        methodChannel.setMethodCallHandler(null);

        if (mGeocodeSearch != null) {
            mGeocodeSearch.setOnGetGeoCodeRawResultListener(null);
            mGeocodeSearch = null;
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method){
            case "geocode":
                // hasArgument checks only that the key is present, so a key sent with a null value
                // still gets through.
                if (mGeocodeSearch != null && call.hasArgument("address")) {
                    String address = Convert.toString(call.argument("address"));

                    GeocodeQuery geocodeQuery = new GeocodeQuery().address(address);
                    mGeocodeSearch.geocode(geocodeQuery);
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            case "regeocode":
                if (mGeocodeSearch != null && call.hasArgument("lat") && call.hasArgument("lon")) {
                    double lat = Convert.toDouble(call.argument("lat"));
                    double lon = Convert.toDouble(call.argument("lon"));

                    RegeocodeQuery regeocodeQuery = new RegeocodeQuery().location(lat, lon);
                    mGeocodeSearch.regeocode(regeocodeQuery);
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            default:
                result.notImplemented();
                Log.e(TAG, "called unimplemented method");
                break;
        }
    }
}
