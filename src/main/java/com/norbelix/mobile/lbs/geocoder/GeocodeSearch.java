/*
 * Runs forward and reverse geocoding asynchronously on top of one Geocoder. Each request starts a
 * new thread, and the outcome is posted to a Handler (main Looper by default) or, if the handler
 * is null, delivered directly on that worker thread. parsedMode, set by whichever listener setter
 * ran last, makes the query-based geocode and regeocode deliver either parsed results to a
 * GeocoderListener or raw reply strings to a GeocoderRawListener; the deprecated overloads always
 * take the parsed path with the listener passed in. The static init methods configure the shared
 * RequestSigner.instance, and the static setters change QHGeocodeService settings for every
 * instance.
 */
package com.norbelix.mobile.lbs.geocoder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * 正反地理编码
 */
public class GeocodeSearch {
    /**
     * Receives parsed results; onRegeoCodeResult also gets the display address from
     * getDescription, which is null when the result code is non-zero.
     */
    public interface GeocoderListener {
        void onRegeoCodeResult(RegeocodeResult result, String address);

        void onGeocodeResult(GeocodeResult result);
    }

    /**
     * Receives the backend reply string unchanged with code[0] from the request's status array; on
     * the geocode IOException path the string is null and the code 1.
     */
    public interface GeocoderRawListener {
        void onRegeoCodeResult(String result, int code);
        void onGeocodeResult(String result, int code);
    }

    /**
     * Every request of this instance uses this one Geocoder, so concurrent requests share its
     * last-reverse-query cache.
     */
    final Geocoder geocoder;
    /**
     * Callbacks are posted here when non-null; when null they run directly on the worker thread.
     */
    final Handler handler;

    GeocoderListener listener;
    GeocoderRawListener rawListener;

    /**
     * Read only when the worker thread runs, not when a request is made, so switching listeners
     * after starting a query-based request can change which listener receives it.
     */
    boolean parsedMode = true;

    /**
     * Each init overload configures the process-wide RequestSigner.instance, passing null for any
     * value not given, and returns what initFromArgs reports.
     */
    public static boolean init(Context contex) {
        return RequestSigner.instance.initFromArgs(contex, null, null, null);
    }

    public static boolean init(Context contex, String appKey) {
        return RequestSigner.instance.initFromArgs(contex, appKey, null, null);
    }

    public static boolean init(Context contex, String appKey, String appSecret, String sha1 ) {
        return RequestSigner.instance.initFromArgs(contex, appKey, appSecret, sha1);
    }

    public static boolean initQuickApp(Context contex, String appKey, String packageName) {
        // A null or empty package name returns false without touching the signer; otherwise the
        // override is stored on the shared signer before initialization and stays set for later
        // init calls.
        if (packageName == null || packageName.length() == 0 ){
            return false;
        }
        RequestSigner sigInst = RequestSigner.instance;
        sigInst.packageOverride = packageName;
        return sigInst.initFromArgs(contex, appKey, null, null);
    }

    public GeocodeSearch(Context context) {
        // Binds the Handler to the main Looper, so callbacks arrive on the UI thread.
        this(context, new Handler(Looper.getMainLooper()));
    }

    public GeocodeSearch(Context context,  Handler h) {
        this.geocoder = new Geocoder(context);
        handler = h;
    }

    /**
     * 监听并处理解析后的地理编码和逆地理编码结果，设置后{@link GeocoderRawListener}不再被调用。
     * 地理编码结果类型为{@link GeocodeResult}，逆地理编码类型为{@link RegeocodeResult}。
     * @param listener 地理编码与逆地理编码监听器。
     */
    public void setOnGetGeoCodeResultListener(GeocoderListener listener) {
        this.listener = listener;
        this.parsedMode = true;
    }

    /**
     * 监听并处理原始的地理编码和逆地理编码结果，设置监听后{@link GeocoderListener}不再被调用。
     * @param listener 地理编码和逆地理编码监听器。
     */
    public void setOnGetGeoCodeRawResultListener(GeocoderRawListener listener) {
        this.rawListener = listener;
        this.parsedMode = false;
    }

    /**
     * 按照地址名称来获取经纬度信息
     * @param query 地理编码查询条件。
     */
    public void geocode(final GeocodeQuery query) {
        // One fresh thread per call, with no pooling or cancellation; the listener matching
        // parsedMode must already be set, since the worker dereferences it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(parsedMode) {
                        // Up to 10 candidates are requested but only the first is used; a null or
                        // empty list leaves the code at 1.
                        List<QHAddress> list = geocoder.getFromLocationName(query.getAddress(), 10);
                        final GeocodeResult result = new GeocodeResult();
                        result.code=1; // 1是失败
                        if ( list != null && list.size() > 0 ) {
                            result.code=0 ;
                            result.address = list.get(0);
                            result.setLocation(list.get(0).getLatitude(),list.get(0).getLongitude());
                        }
                        if ( handler != null ) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onGeocodeResult(result);
                                }
                            });
                        } else {
                            listener.onGeocodeResult(result);
                        }
                    } else {
                        // Only code[0] is read back; the all-zero bounds lie inside the valid
                        // ranges, so they pass Geocoder's checks.
                        final int[] code = new int[2];
                        final String result = geocoder.getFromLocationNameWithRaw(query.getAddress(), 10, 0.0,0.0,0.0,0.0, code);
                        if ( handler != null ) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    rawListener.onGeocodeResult(result, code[0]);
                                }
                            });
                        } else {
                            rawListener.onGeocodeResult(result, code[0]);
                        }
                    }
                } catch ( IOException e ) {
                    // Only the raw path throws an IOException; it is logged and reported to the
                    // listener as a failure with code 1 and no result.
                    e.printStackTrace();
                    if ( handler != null ) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                rawListener.onGeocodeResult(null, 1);
                            }
                        });
                    } else {
                        rawListener.onGeocodeResult(null, 1);
                    }
                }
            }
        }).start();
    }

    /**
     * 按照地址名称获取经纬度
     * @param address 地址名称。
     * @param listener 地理编码与逆地理编码监听器。
     */
    @Deprecated
    public void geocode(final String address, final GeocoderListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Always takes the parsed path with the listener argument, whatever parsedMode
                    // says, and an IOException is only printed, so the listener is not called.
                    List<QHAddress> list = geocoder.getFromLocationName(address, 10);
                    final GeocodeResult result = new GeocodeResult();
                    result.code=1; // 1是失败
                    if ( list != null && list.size() > 0 ) {
                        result.code=0 ;
                        result.address = list.get(0);
                        result.setLocation(list.get(0).getLatitude(),list.get(0).getLongitude());
                    }
                    if ( handler != null ) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onGeocodeResult(result);
                            }
                        });
                    } else {
                      listener.onGeocodeResult(result);
                    }
                } catch ( IOException e ) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 按照经纬度坐标点获取地址信息
     * @param lat latitude
     * @param lng longitude
     * @param listener 地理编码与逆地理编码监听器。
     */
    @Deprecated
    public void regeocode(final double lat, final double lng, GeocoderListener listener) {
        // Defaults: coordinate 1, three POIs, cache tolerance 0.0.
        regeocode(lat, lng, 1, 3, 0.0, listener);
    }

    /**
     * 根据给定的经纬度坐标获取地址相关信息。
     * @param lat latitude
     * @param lng longitude
     */
    @Deprecated
    public void regeocode(final double lat, final double lng,
         final int coordinate, final int poiNum, final double cacheTolerance, final GeocoderListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Resolves to Geocoder's five-argument overload, with coordinate, poiNum and
                    // cacheTolerance in its vertexPoints, numberOfAddresses and cornerRadius
                    // positions.
                    RegeocodeResult result = geocoder.getResultFromLocation(lat, lng, coordinate, poiNum, cacheTolerance);
                    
                    final String address = getDescription(result);
                    final RegeocodeResult r = result;
                    if ( handler != null ) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onRegeoCodeResult(r, address);
                            }
                        });
                    } else {
                        listener.onRegeoCodeResult(r, address);
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

     /**
     * 根据经纬度坐标点获取地址信息
     * 使用com.qihu.mobile.lbs.geocoder.RegeocodeQuery类来创建查询条件，其中包含位置的经纬度坐标
     * @param query 逆地理编码查询条件。包含位置的经纬度坐标。
     */
    public void regeocode(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(parsedMode) {
                        // The result is passed on without checking its code; a failed lookup
                        // arrives with a null address string from getDescription.
                        final RegeocodeResult result = geocoder.getResultFromLocation(query);
                        final String address = getDescription(result);
                        if ( handler != null ) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onRegeoCodeResult(result, address);
                                }
                            });
                        } else {
                            listener.onRegeoCodeResult(result, address);
                        }
                    } else {
                        final int[] code = new int[2];
                        final String result = geocoder.getResultFromLocationWithRaw(query, code);
                        if ( handler != null ) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    rawListener.onRegeoCodeResult(result,code[0]);
                                }
                            });
                        } else {
                            rawListener.onRegeoCodeResult(result,code[0]);
                        }
                    }
                } catch ( Exception e ) {
                    // As above, any exception is printed and no listener is called.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Turns a reverse result into a display string: a non-zero code gives null, code 0 without
     * address detail gives "", otherwise the formatted address, so callers can tell failure (null)
     * from success without detail.
     */
    final String getDescription(RegeocodeResult result) {
        if (result.code != 0 ) return null;
        QHAddress address = result.getAddressDetail();
        if ( address != null) {
            return address.getFormatedAddress();
        }
        return "";
    }

    /**
     * enables or disables debug mode
     */
    public static void setDebug(boolean enableDebug) {
        // Static and shared by all instances; Geocoder.setDebug sets the same flag.
        QHGeocodeService.debug = enableDebug;
    }

    /**
     * Has no effect.
     */
    @Deprecated
    public static void setUrlHost(String host){
    }

    /**
     * 建议写成小写字母
     * @param scheme sets request scheme/protocol param when forming the real URL; only http or https is accepted
     */
    @SuppressLint("DefaultLocale")
    public static void setURI_Scheme(String scheme){
        try {
            // The check ignores case but the value is stored as given, so "HTTPS" is accepted and
            // kept in upper case; null or any other scheme is silently ignored.
            if (scheme != null && ("http".equals(scheme.toLowerCase()) || "https".equals(scheme.toLowerCase()))) {
                QHGeocodeService.scheme = scheme;
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * set self defined host
     * @param host  such as geo.example
     */
    public static void setURI_Authority(String host){
        try {
            // Any non-null string is stored without format checks; null leaves the current host in
            // place.
            if ( host != null) {
                QHGeocodeService.host = host;
            }
        } catch (Exception e ) {
            e.printStackTrace();
        }
    }
}
