/*
 * Serves one search instance over its own method channel, named with the instance id. Dart request
 * methods set the position or start a keyword, suggestion, nearby, POI, bus-line or map-id lookup
 * on the instance's Search object. Each reply reports only whether the request was started: false
 * when the controller is destroyed or a required argument is missing. Results come back as raw
 * strings through the listener, which calls the matching Dart method on the same channel.
 * SearchFactory creates the controller and calls destroy when its id is released.
 */
package com.norbelix.mobile.lbs.flutter.search;

import android.content.Context;
import android.util.Log;

import com.norbelix.mobile.lbs.search.Search;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;

public class SearchController implements MethodChannel.MethodCallHandler {
    private static final String TAG = "SearchController";

    private MethodChannel methodChannel;
    private Search mSearch;

    private int instanceId;

    /**
     * Several callbacks are renamed for Dart so they match the request names: onSearchPoi becomes
     * onSearchPoiByPguid, onSearchBus becomes onSearchBusline, onSearchMapDti becomes
     * onSearchDtiByMapId, and onSearchMapPoi becomes onSearchPoiByMapId.
     */
    Search.SearchRawListener mSearchRawListener = new Search.SearchRawListener() {
        @Override
        public void onSearchResult(String s) {
            String message = "onSearchResult: " + s;

            methodChannel.invokeMethod("onSearchResult", s);
        }

        @Override
        public void onSearchPoi(String s) {
            String message = "onSearchPoi: " + s;

            methodChannel.invokeMethod("onSearchPoiByPguid", s);
        }

        @Override
        public void onSearchNearby(String s) {
            String message = "onSearchNearby: " + s;

            methodChannel.invokeMethod("onSearchNearby", s);
        }

        @Override
        public void onSearchBus(String s) {
            String message = "onSearchBus: " + s;

            methodChannel.invokeMethod("onSearchBusline", s);
        }

        @Override
        public void onSearchSuggestion(String s) {
            String message = "onSearchSuggestion: " + s;

            methodChannel.invokeMethod("onSearchSuggestion", s);
        }

        @Override
        public void onSearchMapDti(String s) {
            String message = "onSearchMapDti: " + s;

            methodChannel.invokeMethod("onSearchDtiByMapId", s);
        }

        @Override
        public void onSearchMapPoi(String s) {
            String message = "onSearchMapPoi: " + s;

            methodChannel.invokeMethod("onSearchPoiByMapId", s);
        }
    };

    public SearchController(Context context, int instanceId, BinaryMessenger messenger) {

        this.instanceId = instanceId;
        // For example, id 2 listens on "qihu_lbs_search_2".
        methodChannel = new MethodChannel(messenger, "qihu_lbs_search_" + this.instanceId);
        methodChannel.setMethodCallHandler(this);

        mSearch = new Search(context, null);
        // The listener is set right after construction, so the results of every search this
        // controller starts are forwarded.
        mSearch.setRawListener(mSearchRawListener);
        String message = "create search "+ this.instanceId;
    }

    /**
     * Removes the handler and drops the Search object, so any later call that still arrives
     * replies false.
     */
    void destroy(){
        methodChannel.setMethodCallHandler(null);

        if (mSearch != null) {
            mSearch.setRawListener(null);
            mSearch = null;
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method){
            case "setPosition":
                // Position needs both lat and lon, and either one alone is ignored. The city name
                // is optional and skipped when null. The reply is true even when neither is given.
                if(mSearch != null){
                    if(call.hasArgument("lat") && call.hasArgument("lon")){
                        double lat = Convert.toDouble(call.argument("lat"));
                        double lon = Convert.toDouble(call.argument("lon"));
                        // setLocation takes longitude first, the reverse of the argument names'
                        // usual order.
                        mSearch.setLocation(lon, lat);
                    }

                    if(call.hasArgument("cityName") && call.argument("cityName") != null){
                        String cityName = Convert.toString(call.argument("cityName"));
                        mSearch.setCityName(cityName);
                    }

                    result.success(true);
                }else {
                    result.success(false);
                }
                break;

            case "searchSuggByKeyword":
                if(mSearch != null && call.hasArgument("keyword")){
                    String keyword = Convert.toString(call.argument("keyword"));

                    // Each request type calls its matching cancel method on mSearch before
                    // starting a new request of that type.
                    mSearch.cancelSearchSuggestion();
                    mSearch.searchSuggestion(keyword);
                    result.success(true);
                }else {
                    result.success(false);
                }
                break;

            case "searchByKeyword":
                if(mSearch != null && call.hasArgument("keyword")){
                    // Defaults apply only when the key is absent; a page key sent with a null
                    // value makes toInt throw NullPointerException.
                    int page = 0;
                    int pageSize = 30;
                    if(call.hasArgument("page"))
                        page = Convert.toInt(call.argument("page"));

                    if(call.hasArgument("pageSize"))
                        pageSize = Convert.toInt(call.argument("pageSize"));

                    String poiShow = null;
                    if(call.hasArgument("poiShow") && call.argument("poiShow") != null)
                        poiShow = Convert.toString(call.argument("poiShow"));


                    // options values are turned into text, so {radius: 500} is sent as {"radius":
                    // "500"}; options and poiShow stay null when absent or null.
                    Map<String, String> options = null;
                    if(call.hasArgument("options") && call.argument("options") != null)
                        options = Convert.toStringMap(call.argument("options"));

                    String keyword = Convert.toString(call.argument("keyword"));
                    mSearch.cancelSearch();

                    // bounds must be a list of two points, each a list of at least two numbers.
                    // Entries are cast straight to double, so an integer such as 1 instead of 1.0
                    // throws ClassCastException.
                    if(call.hasArgument("bounds")){
                        List<?> box = Convert.toList(call.argument("bounds"));
                        List<?> point1 = (List<?>) box.get(0);
                        List<?> point2 = (List<?>) box.get(1);

                        mSearch.searchRegin(keyword,
                                (double) point1.get(0), (double) point1.get(1),
                                (double) point2.get(0), (double) point2.get(1),
                                page, pageSize, poiShow, options);
                    }else{
                        // Without bounds the keyword search runs with the same page, size, poiShow
                        // and options but no region.
                        mSearch.search(keyword,  page, pageSize, poiShow, options);
                    }
                    result.success(true);
                }else {
                    result.success(false);
                }
                break;

            case "searchPoiByPguid":
                if(mSearch != null && call.hasArgument("pguid")){
                    String pguid = Convert.toString(call.argument("pguid"));

                    mSearch.cancelSearchPoi();
                    mSearch.searchPoi(pguid);
                    result.success(true);
                }else {
                    result.success(false);
                }
                break;

            case "searchNearby":
                // All four of keyword, centY, centX and radius are required, otherwise the reply
                // is false. page, pageSize and options follow the same defaults as
                // searchByKeyword.
                if(mSearch != null && call.hasArgument("keyword") && call.hasArgument("centY") && call.hasArgument("centX") && call.hasArgument("radius")){
                    String keyword = Convert.toString(call.argument("keyword"));
                    double centY = Convert.toDouble(call.argument("centY"));
                    double centX = Convert.toDouble(call.argument("centX"));
                    // A fractional radius is truncated, so 150.9 becomes 150.
                    int radius = Convert.toInt(call.argument("radius"));

                    int page = 0;
                    int pageSize = 30;
                    if(call.hasArgument("page"))
                        page = Convert.toInt(call.argument("page"));

                    if(call.hasArgument("pageSize"))
                        pageSize = Convert.toInt(call.argument("pageSize"));

                    Map<String, String> options = null;
                    if(call.hasArgument("options") && call.argument("options") != null)
                        options = Convert.toStringMap(call.argument("options"));

                    mSearch.cancelSearchNearby();
                    // centY is passed before centX.
                    mSearch.searchNearby(keyword, centY, centX, radius, page, pageSize, options);
                    result.success(true);
                }else {
                    result.success(false);
                }
                break;

            case "searchBuslineById":
                // lineId is read as text and cityId as a number; both are required.
                if(mSearch != null && call.hasArgument("lineId") && call.hasArgument("cityId")){
                    String lineId = Convert.toString(call.argument("lineId"));
                    int cityId = Convert.toInt(call.argument("cityId"));

                    mSearch.cancelSearchBus();
                    mSearch.searchBus(lineId, cityId);
                    result.success(true);
                }else {
                    result.success(false);
                }
                break;

            case "searchDtiByMapId":
                // All three ids are required integers; a double value is truncated by toInt.
                if(mSearch != null && call.hasArgument("event_id")  && call.hasArgument("type1") && call.hasArgument("type2")){
                    int event_id  = Convert.toInt(call.argument("event_id"));
                    int type1  = Convert.toInt(call.argument("type1"));
                    int type2  = Convert.toInt(call.argument("type2"));

                    mSearch.cancelSearchMapDti();
                    mSearch.searchMapDti(event_id, type1, type2);
                    result.success(true);
                }else {
                    result.success(false);
                }
                break;

            case "searchPoiByMapId":
                // All five map-id fields must be present, otherwise the reply is false.
                if(mSearch != null && call.hasArgument("specVer") && call.hasArgument("dataVer")
                        && call.hasArgument("dataSrc") && call.hasArgument("tileID") && call.hasArgument("entityNO")){
                    int specVer  = Convert.toInt(call.argument("specVer"));
                    int dataVer  = Convert.toInt(call.argument("dataVer"));
                    int dataSrc  = Convert.toInt(call.argument("dataSrc"));
                    int tileID  = Convert.toInt(call.argument("tileID"));
                    int entityNO  = Convert.toInt(call.argument("entityNO"));

                    mSearch.cancelSearchMapPoi();
                    mSearch.searchMapPoi(specVer, dataVer, dataSrc, tileID, entityNO);
                    result.success(true);
                }else {
                    result.success(false);
                }
                break;
            default:
                // Replies notImplemented for unknown names and logs an error.
                result.notImplemented();
                Log.e(TAG, "called unimplemented method");
                break;
        }
    }

}
