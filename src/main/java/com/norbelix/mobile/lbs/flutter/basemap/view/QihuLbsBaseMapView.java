/*
 * Embeds a native map view as a Flutter platform view and carries traffic both ways over one
 * method channel whose name ends with the view id. The constructor turns the creation params into
 * map options, builds and initializes the MapView, registers the listener fields below on its
 * controller, and resumes the view. Each listener forwards one map event to Dart by invoking a
 * named method, mostly with a small argument map, while the resource callback serves font bytes
 * from the Flutter asset bundle. Dart calls arrive in onMethodCall and go to a shared bridge
 * factory; dispose detaches everything and destroys the view, and its body runs only once.
 */
package com.norbelix.mobile.lbs.flutter.basemap.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.flutter.basemap.Convert;
import com.norbelix.mobile.lbs.flutter.basemap.bridge.BridgeFactory;
import com.norbelix.mobile.lbs.map.CameraPosition;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapOptions;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.map.Overlay;
import com.norbelix.mobile.lbs.model.LatLng;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import io.flutter.plugin.platform.PlatformView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class QihuLbsBaseMapView implements PlatformView, MethodCallHandler {

    private final String Tag = QihuLbsBaseMapView.class.getSimpleName();

    /**
     * View id given by Flutter; the same number suffixes the channel name, so it identifies which
     * Dart widget this view belongs to.
     */
    int mMapId;

    Result mapReadyResult;

    //flutter方法通道
    private MethodChannel channel;

    /**
     * 地图view
     */
    MapView mMapView;
    /**
     * 地图管理类
     */
    MapCtrl mMapCtrl;
    /**
     * Context passed to the constructor, exposed through getContext; the resource callback does
     * not use it and asks QHAppFactory instead.
     */
    private Context mContext;

    /**
     * Set by the first dispose call so that later calls return at once instead of clearing
     * listeners and destroying the view again.
     */
    private boolean disposed = false;

    public QihuLbsBaseMapView(Context context, BinaryMessenger messenger, int id, Map<String, Object> params) {
        //通过本地java层创建android mapview
        String log_str = " ** id ** " + id + "," + params.toString();

        //构造flutter->android的method通道
        channel = new MethodChannel(messenger, "qihu_lbs_qmaps_" + id);
        // The handler is set before the map exists; onMethodCall checks mMapView and mMapCtrl for
        // null, so a call that arrives without a controller gets false.
        channel.setMethodCallHandler(this);

        mMapId = id;
        mContext = context;

        // Creation params from Dart become the options handed to init; options the map needs must
        // be present in this map.
        MapOptions options = Convert.JsonToMapOptions(params);

        mMapView = new MapView(context);
        mMapView.init(context, options);
        // getMap can return null here, in which case no listener is registered, no event reaches
        // Dart and every Dart call is answered with false.
        mMapCtrl = mMapView.getMap();


        //添加回调
        if (mMapCtrl != null) {
            //设置地图事件监听类
            mMapCtrl.setOnMapLoadedListener(onMapLoadedListener);
            //设置地图资源加载回调
            mMapCtrl.setOnMapResourceSetupCallback(mMapResSetupCallback);
            //设置地图状态变化类 Finish
            mMapCtrl.setOnMapStatusChangeListener(onCameraChangeListener);
            //设置我的位置模式变化监听类
            mMapCtrl.setOnMyLocationListener(onMyLocationListener);
            //设置我的位置点击监听类
            mMapCtrl.setOnMyLocationClickListener(onMyLocationClickListener);
            //设置地图单击事件监听类
            mMapCtrl.setOnMapClickListener(onMapClickListener);
            //设置地图双击事件回调类
            mMapCtrl.setOnMapDoubleClickListener(onMapDoubleClickListener);
            //设置地图长按事件回调类
            mMapCtrl.setOnMapLongClickListener(onMapLongClickListener);
            //设置地图滑动事件回调类
            mMapCtrl.setOnMapScrollListener(onMapScrollListener);
            //设置标注点击监听类
            mMapCtrl.setOnMarkerClickListener(onMarkerClickListener);
            //设置覆盖物点击监听类
            mMapCtrl.setOnOverlayClickListener(onOverlayClickListener);
            //添加地图触摸事件监听类
            mMapCtrl.setOnMapTouchListener(onMapTouchListener);
            //设置地图多点触控事件监听类
            mMapCtrl.setOnMapMultiTouchListener(onMapMultiTouchListener);
            //设置地图帧绘制回调类
            mMapCtrl.setOnMapDrawFrameCallback(OnMapDrawFrameCallback);
        }

        // Resumes the view immediately after creation, so rendering starts without waiting for a
        // separate lifecycle call.
        mMapView.onResume();
    }

    // 地图引擎加载成功回调接口
    MapCtrl.OnMapLoadedListener onMapLoadedListener = new MapCtrl.OnMapLoadedListener() {
        @Override
        public void onMapLoaded() {
            if (channel == null) {
                return;
            }
            // The call is posted to the main looper because Flutter method channels must be used
            // on the platform main thread, whatever thread reports the load.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    channel.invokeMethod("onMapLoaded", null);
                }
            });
        }
    };

    //mapres回调
    MapCtrl.OnMapResourceSetupCallback mMapResSetupCallback = new MapCtrl.OnMapResourceSetupCallback() {
        @Override
        public byte[] toLoadImage(String resName) {
            // Returns null for every image name, so no image is supplied through this path.
            return null;
        }

        @Override
        public byte[] toLoadResource(int resType, String fileName, String key, String params) {
            if (channel == null) {
                return null;
            }

            AssetManager assetManager = null;
            InputStream openInputStream = null;
            try {
                //assets存储数据，如果是custom styles，需要该路径
                Context context = QHAppFactory.getContext();
                assetManager = context.getAssets();


                // Only resource type 3 is handled; for any other type the stream stays null and
                // the method returns null.
                if (resType == 3) {
                    //CUSTOM_FONT
                    String resourceDir = "flutter_assets" + File.separator + "resources" + File.separator;
                    String customStyleFontDir = resourceDir + "mapstyle" + File.separator + "font";
                    String customStyleFontName = "";
                    // Lists the files in flutter_assets/resources/mapstyle/font, the directory
                    // where Flutter packs assets declared under resources/mapstyle/font.
                    String[] fontFileNames = assetManager.list(customStyleFontDir);
                    // The requested key is matched against the plain file names; with key a.ttf
                    // present, the path becomes flutter_assets/resources/mapstyle/font/a.ttf.
                    boolean hasFontFile = Arrays.asList(fontFileNames).contains(key);
                    if (hasFontFile) {
                        customStyleFontName = customStyleFontDir + File.separator + key;
                    }
                    //找不到指定字体时使用目录中的第一个字体
                    if (customStyleFontName.length() == 0 && Arrays.asList(fontFileNames).size() > 0) {
                        customStyleFontName = customStyleFontDir + File.separator + Arrays.asList(fontFileNames).get(0);
                    }
                    openInputStream = assetManager.open(customStyleFontName);
                }
            } catch (Exception e) {
                // Any failure while listing or opening leaves the stream null, so the method falls
                // through and returns null instead of throwing into the map engine.
                openInputStream = null;
            }

            if (openInputStream != null) {
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Copies the whole font in 1024-byte chunks until read returns -1, so fonts of
                    // any size are returned as one array.
                    byte[] buff = new byte[1024];
                    int readlen = 0;
                    while ((readlen = openInputStream.read(buff, 0, 1024)) != -1) {
                        baos.write(buff, 0, readlen);
                    }
                    byte[] bytes = baos.toByteArray();
                    return bytes;
                } catch (Exception e) {
                    // A read error is printed and the method still returns null after the stream
                    // is closed in finally.
                    e.printStackTrace();
                } finally {
                    try {
                        openInputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }

        @Override
        public HashMap<String,String> toSetupCustomStyle(int styletype, String fileName,HashMap<String,String> styleExts){
            // Returns null for every style type, so no custom style values are supplied.
            return null;
        }
    };

    //mapCamera改变回调
    MapCtrl.OnCameraChangeListener onCameraChangeListener = new MapCtrl.OnCameraChangeListener() {
        @Override
        public void onCameraChange() {
            if (channel == null) {
                return;
            }
            // Sent without arguments while the camera is moving; the final state is reported by
            // onCameraChangeFinish.
            channel.invokeMethod("onCameraChange", null);
        }

        @Override
        public void onCameraChangeFinish(int animationType) {
            if (channel == null) {
                return;
            }
            // Capacity 1 because exactly one entry, the animation type, is sent.
            Map<String, Object> params = new HashMap<String, Object>(1);
            params.put("animationType", animationType);
            channel.invokeMethod("onCameraChangeFinish", params);
        }
    };

    //mylocation回调
    MapCtrl.OnMyLocationListener onMyLocationListener = new MapCtrl.OnMyLocationListener() {
        @Override
        public void onMyLocationModeChanged(MyLocationConfiguration.LocationMode locationMode) {
            if (channel == null) {
                return;
            }
            Map<String, Object> params = new HashMap<String, Object>();
            // The mode is sent as its enum ordinal, so the Dart side must list the modes in the
            // same order; reordering the enum would change the numbers Dart sees.
            params.put("locationMode", locationMode.ordinal());
            channel.invokeMethod("onMyLocationModeChanged", params);
        }
    };

    //mylocationclick回调
    MapCtrl.OnMyLocationClickListener onMyLocationClickListener = new MapCtrl.OnMyLocationClickListener() {
        @Override
        public boolean onMyLocationClick() {
            if (channel == null) {
                return false;
            }
            channel.invokeMethod("onMyLocationClick", null);
            // Returns false in every case, including after forwarding the click to Dart.
            return false;
        }
    };

    //mapOnDrawFrame回调
    MapCtrl.OnMapDrawFrameCallback OnMapDrawFrameCallback = new MapCtrl.OnMapDrawFrameCallback() {
        // Does nothing on each frame, so no frame or camera data is sent to Dart from here.
        @Override
        public void onMapDrawFrame(GL10 gl10, CameraPosition cameraPosition) {
        }
    };

    //mapclick回调
    MapCtrl.OnMapClickListener onMapClickListener = new MapCtrl.OnMapClickListener() {
        @Override
        public boolean onDtiPointClick(double dx, double dy, int styleid, int eventid, int type1, int type2) {
            if (channel == null) {
                return false;
            }
            Map<String, Object> params = new HashMap<String, Object>();
            // dx is sent as lon and dy as lat, along with the style, event and two type values
            // unchanged.
            params.put("lon", dx);
            params.put("lat", dy);
            params.put("styleid", styleid);
            params.put("event_id", eventid);
            params.put("type1", type1);
            params.put("type2", type2);
            channel.invokeMethod("onDtiPointClick", params);
            return false;
        }

        @Override
        public void onMapClick(LatLng latLng) {
            if (channel == null) {
                return;
            }
            Map<String, Object> params = new HashMap<String, Object>();
            // The clicked position is converted by Convert.LatLngToJson and sent under the key
            // latlon, the same key used for double and long clicks.
            params.put("latlon", Convert.LatLngToJson(latLng));
            channel.invokeMethod("onMapClick", params);
        }

        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {
            if (channel == null) {
                return false;
            }
            // The POI is converted once and sent under the key mappoi; the method then returns
            // false as the other click handlers do.
            Object mapPoiJson = Convert.MapPoiToJson(mapPoi);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("mappoi", mapPoiJson);
            channel.invokeMethod("onMapPoiClick", params);
            return false;
        }
    };

    //mapDoubleClick回调
    MapCtrl.OnMapDoubleClickListener onMapDoubleClickListener = new MapCtrl.OnMapDoubleClickListener() {
        @Override
        public void onMapDoubleClick(LatLng latLng) {
            if (channel == null) {
                return;
            }
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("latlon", Convert.LatLngToJson(latLng));
            channel.invokeMethod("onMapDoubleClick", params);
        }
    };

    //mapLongClick回调
    MapCtrl.OnMapLongClickListener onMapLongClickListener = new MapCtrl.OnMapLongClickListener() {
        @Override
        public void onMapLongClick(LatLng latLng) {
            if (channel == null) {
                return;
            }
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("latlon", Convert.LatLngToJson(latLng));
            channel.invokeMethod("onMapLongClick", params);
        }
    };

    //mapScroll回调
    MapCtrl.OnMapScrollListener onMapScrollListener = new MapCtrl.OnMapScrollListener() {
        @Override
        public void onMapScroll() {
            if (channel == null) {
                return;
            }
            channel.invokeMethod("onMapScroll", null);
        }
    };

    //markclick回调
    MapCtrl.OnMarkerClickListener onMarkerClickListener = new MapCtrl.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            if (channel == null) {
                return false;
            }
            Map<String, Object> params = new HashMap<String, Object>();
            // The marker is identified to Dart by its overlay id, which Dart must match against
            // the ids of the markers it added.
            params.put("markerId", marker.getOverlayID());
            channel.invokeMethod("onMarkerClick", params);
            return false;
        }
    };
    //OverlayClick回调
    MapCtrl.OnOverlayClickListener onOverlayClickListener = new MapCtrl.OnOverlayClickListener() {
        @Override
        public boolean onOverlayClick(List<Overlay> list) {
            if (channel == null) {
                return false;
            }
            Map<String, Object> params = new HashMap<String, Object>();
            // All overlays reported for one click are sent together under mulOverlay in a single
            // call.
            params.put("mulOverlay", Convert.MulOverlayToJson(list));
            channel.invokeMethod("onOverlayClick", params);
            return false;
        }
    };

    //map触屏事件回调
    MapCtrl.OnMapTouchListener onMapTouchListener = new MapCtrl.OnMapTouchListener() {
        @Override
        public void onTouch(MotionEvent motionEvent) {
            if (channel == null) {
                return;
            }
            Map<String, Object> params = new HashMap<String, Object>();
            // getAction is sent raw; for multi-pointer events it also carries the pointer index
            // bits, unlike getActionMasked.
            params.put("action", motionEvent.getAction());
            channel.invokeMethod("onTouch", params);
        }
    };

    //map多点触屏事件回调
    MapCtrl.OnMapMultiTouchListener onMapMultiTouchListener = new MapCtrl.OnMapMultiTouchListener() {
        @Override
        public void onMapMultiTouch(int sx, int sy, float zoom, float rotate, float overlook) {
            if (channel == null) {
                return;
            }
            Map<String, Object> params = new HashMap<String, Object>();
            // Screen position, zoom, rotation and overlook of the gesture are forwarded as
            // separate entries.
            params.put("sx", sx);
            params.put("sy", sy);
            params.put("zoom", zoom);
            params.put("rotate", rotate);
            params.put("overlook", overlook);
            channel.invokeMethod("onMapMultiTouch", params);
        }
    };

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        // The flag is set before any teardown, so a second call returns at the check above.
        disposed = true;
        //清除method通道回调
        channel.setMethodCallHandler(null);
        // Every listener set in the constructor is cleared before the view is destroyed, so the
        // engine holds no reference back to this object.
        if (mMapCtrl != null) {
        //清除地图引擎加载成功回调
        mMapCtrl.setOnMapLoadedListener(null);
        //清除mapres回调
        mMapCtrl.setOnMapResourceSetupCallback(null);
        //清除地图状态变化类
        mMapCtrl.setOnMapStatusChangeListener(null);
        //清除我的位置模式变化监听类
        mMapCtrl.setOnMyLocationListener(null);
        //清除我的位置点击监听类
        mMapCtrl.setOnMyLocationClickListener(null);
        //清除地图单击事件监听类
        mMapCtrl.setOnMapClickListener(null);
        //清除地图双击事件回调类
        mMapCtrl.setOnMapDoubleClickListener(null);
        //清除地图长按事件回调类
        mMapCtrl.setOnMapLongClickListener(null);
        //清除地图滑动事件回调类
        mMapCtrl.setOnMapScrollListener(null);
        //清除标注点击监听类
        mMapCtrl.setOnMarkerClickListener(null);
        //清除覆盖物点击监听类
        mMapCtrl.setOnOverlayClickListener(null);
        //清除地图触摸事件监听类
        mMapCtrl.setOnMapTouchListener(null);
        //清除地图多点触控事件监听类
        mMapCtrl.setOnMapMultiTouchListener(null);
        //清除地图帧绘制回调类
        mMapCtrl.setOnMapDrawFrameCallback(null);
        }
        //清除mapview
        mMapView.onDestroy();

    }

    /**
     * Returns the context passed to the constructor.
     */
    public Context getContext() {
        return mContext;
    }

    @Override
    public View getView() {
        // Returns the MapView created in the constructor; this is the view Flutter embeds.
        return mMapView;
    }

    @Override
    public void onMethodCall(MethodCall methodCall, Result result) {
        // Answers false instead of an error when the view or controller is missing, so the Dart
        // caller always receives a result.
        if (mMapView == null || mMapCtrl == null) {
            //非正常状态
            result.success(false);
            return;
        }
        // Every other call is delegated with this instance, the method call and its result; the
        // bridge must complete the result itself.
        BridgeFactory.getInstance().onMethodCall(QihuLbsBaseMapView.this, methodCall, result);
    }
}
