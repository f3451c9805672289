/*
 * Routes Flutter method-channel calls named "MapBridge#..." onto a native MapView. Each case reads
 * call.arguments through Convert, then calls the matching lifecycle, camera, location, traffic,
 * projection or UI-settings method on the view or on mapView.getMap(). The view comes from the
 * QihuLbsBaseMapView passed in, so that wrapper must already hold a MapView before any call
 * arrives. Apart from the guard's false reply, only waitForMap, getMyLocationConf and the two
 * projection cases write a value back, and unmatched method names get notImplemented.
 */
package com.norbelix.mobile.lbs.flutter.basemap.bridge;

import android.graphics.Point;
import android.location.Location;

import com.norbelix.mobile.lbs.flutter.basemap.Convert;
import com.norbelix.mobile.lbs.flutter.basemap.view.QihuLbsBaseMapView;
import com.norbelix.mobile.lbs.map.BitmapDescriptor;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;

public class MapBridge implements BaseBridge {
    String Tag = "MapBridge";


    @Override
    public void handlerMethodCall(QihuLbsBaseMapView lbsView, MethodCall call, MethodChannel.Result result) {
        // Any missing piece means there is no map to act on, so the call answers false at once and
        // never reaches the cast or the switch below.
        if(lbsView == null || lbsView.getView() == null || call == null){
            result.success(false);
            return ;
        }

        // The cast assumes the wrapper holds a MapView; any other view type throws
        // ClassCastException here, before any case runs.
        MapView mapView = (MapView) lbsView.getView();

        switch (call.method) {
            case "MapBridge#waitForMap":
                // Replies null and does no other work, so a reply here only confirms that the
                // guard above found a view.
                result.success(null);
                break;
            case "MapBridge#onResume":
                // Forwards the resume event straight to MapView. The pause and destroy cases below
                // do the same, and none of the three writes a reply.
                mapView.onResume();
                break;
            case "MapBridge#onPause":
                mapView.onPause();
                break;
            case "MapBridge#onDestroy":
                mapView.onDestroy();
                break;

            case "MapBridge#setMyLocationEnable": {
                // The argument is the bare boolean itself, not a map, unlike most cases below.
                Boolean enable = Convert.toBoolean(call.arguments);
                mapView.getMap().setMyLocationEnabled(enable);
                break;
            }
            case "MapBridge#setMyLocationConf": {
                // 设置自己的location样式
                Map map = Convert.toMap(call.arguments);
                // Hands the map's current configuration and the request map to Convert, which
                // builds the configuration that is applied below.
                MyLocationConfiguration conf = Convert.updateMyLocationConf(mapView.getMap().getLocationConfigeration(), map);
                // The transition time defaults to 300 when the request has no animTime key; for
                // example, {"animTime":0} replaces it with 0.
                int animTime = 300;
                if (map.containsKey("animTime")) {
                    animTime = Convert.toInt(map.get("animTime"));
                }
                mapView.getMap().setMyLocationConfiguration(conf, animTime);
                break;
            }
            case "MapBridge#getMyLocationConf":
                // 获取自己的location样式
                result.success(Convert.myLocationConfToJson(mapView.getMap().getLocationConfigeration()));
                break;

            case "MapBridge#updateMyLocation": {
                // 更新自己的location
                Map<?, ?> json = Convert.toMap(call.arguments);
                Location loc = Convert.toLocation(json);
                // With a direction key, its boolean goes to the two-argument onReceiveLocation;
                // without it, the one-argument overload is used.
                if (json.containsKey("direction")) {
                    mapView.getMap().onReceiveLocation(loc, Convert.toBoolean(json.get("direction")));
                } else {
                    mapView.getMap().onReceiveLocation(loc);
                }
                break;
            }
            case "MapBridge#updateMyDirection": {
                // 更新自己的方向
                Map<?, ?> json = Convert.toMap(call.arguments);
                // The heading is read from the "azumith" key exactly as spelled. If animTime is
                // present, the timed onReceiveCompass overload is used.
                float dir = Convert.toFloat(json.get("azumith"));
                if (json.containsKey("animTime")) {
                    int animTime = Convert.toInt(json.get("animTime"));
                    mapView.getMap().onReceiveCompass(dir, animTime);
                } else {
                    mapView.getMap().onReceiveCompass(dir);
                }
                break;
            }

            case "MapBridge#showOverlays": {
                // 显示overlay
                List overlaysStr = Convert.toList(call.arguments);
                mapView.getMap().showOverlays(overlaysStr);
                break;
            }
            case "MapBridge#hideOverlays":{
                // 隐藏  overlay
                List overlaysStr = Convert.toList(call.arguments);
                mapView.getMap().hideOverlays(overlaysStr);
                break;
            }
            case "MapBridge#setMapScaleLimit":{
                // 设置最大最小缩放级别
                Map<?,?> msg = Convert.toMap(call.arguments);
                // Both limits must be present. If either key is missing, the request is dropped
                // and the current limits stay in force.
                if (msg.containsKey("minScale") && msg.containsKey("maxScale")){
                    int minScale = Convert.toInt(msg.get("minScale"));
                    int maxScale = Convert.toInt(msg.get("maxScale"));
                    String str = "setMapScaleLimit "+minScale + "  "+ maxScale;
                    mapView.getMap().setMapScaleLimit(minScale,maxScale);
                }
                break;
            }
            case "MapBridge#zoomIn": {
                mapView.getMap().zoomIn();
                break;
            }
            case "MapBridge#zoomOut": {
                mapView.getMap().zoomOut();
                break;
            }
            case "MapBridge#scaleTo": {
                // 地图缩放到某个大小，参数 Grade  animTime
                Map<?, ?> msg = Convert.toMap(call.arguments);
                // The zoom grade is decoded as a double and narrowed to float. The duration comes
                // from the "time" key, and no default is applied when it is missing.
                float scale = (float) Convert.toDouble(msg.get("grade"));
                int animTime = Convert.toInt(msg.get("time"));
                mapView.getMap().scaleTo(scale, animTime);
                break;
            }
            case "MapBridge#moveTo": {
                // 布局移动到某个位置，参数中利用经纬度构建LatLng 以及  animTime
                Map<?, ?> msg = Convert.toMap(call.arguments);

                // latLng is a nested map that Convert turns into a LatLng; "time" is the animation
                // duration, as in scaleTo.
                LatLng pos = Convert.JsonToLatLng(msg.get("latLng"));
                int animTime = Convert.toInt(msg.get("time"));
                mapView.getMap().moveTo(pos, animTime);
                break;
            }
            case "MapBridge#moveToBound": {
                // 地图移动到某个位置，参数中利用经纬度构建LatLngBounds 以及 地图内边距
                // 移动速度,默认为0
                int animTime = 0;
                // 地图内边距
                int padLeft = 20, padRight = 20, padTop = 20, padBottom = 20;

                //  json
                //  {"LatLngBounds": [{"lat":39.855333,"lng":119.191841},{"lat":39.855333,"lng":119.191841},{"lat":39.855333,"lng":119.191841}],
                //  "padLeft":10,"padRight":10, "padTop":10, "padBottom":10, "time":1000
                //  }
                Map<?, ?> msg = Convert.toMap(call.arguments);
                // Without a LatLngBounds key nothing moves and the defaults above go unused. Each
                // padding key that is present replaces its default of 20; for example,
                // {"padTop":10} gives 20, 20, 10, 20 for left, right, top and bottom.
                if (msg.containsKey("LatLngBounds")) {
                    String boundStr = "bounds " + msg.get("LatLngBounds");
                    // The bounds value is a list of lat/lng maps, like the sample above, and
                    // Convert builds one LatLngBounds from all of them.
                    LatLngBounds bound = Convert.LatLngBoundsFromMap(Convert.toList(msg.get("LatLngBounds")));
                    String nactive = "bounds " + bound.toString();

                    if (msg.containsKey("padLeft")) {
                        padLeft = Convert.toInt(msg.get("padLeft"));
                    }
                    if (msg.containsKey("padRight")) {
                        padRight = Convert.toInt(msg.get("padRight"));
                    }

                    if (msg.containsKey("padTop")) {
                        padTop = Convert.toInt(msg.get("padTop"));
                    }
                    if (msg.containsKey("padBottom")) {
                        padBottom = Convert.toInt(msg.get("padBottom"));
                    }
                    if (msg.containsKey("time")) {
                        animTime = Convert.toInt(msg.get("time"));
                    }
                    // A positive time takes the animated path. The map computes the zoom that fits
                    // the bounds with the padding, and the move targets the bounds' centre at that
                    // zoom truncated to int (14.7 becomes 14). A zero or negative time hands
                    // bounds and padding to moveToBound in a single call, with a final 0.
                    if (animTime > 0) {
                        // 有动效的情况，需要设置合适的缩放级别
                        float nzoom = mapView.getMap().getBoundZoom(bound, padLeft, padRight, padTop, padBottom);
                        mapView.getMap().moveTo(bound.getCenter(), animTime, (int) nzoom);
                        nactive = "moveToBound, zoom:" + nzoom;
                    } else {
                        mapView.getMap().moveToBound(bound, padLeft, padRight, padTop, padBottom, 0);
                    }
                }
                break;
            }
            case "MapBridge#pitchTo": {
                // 地图缩放到某个角度，参数 pitch  animTime
                Map<?, ?> msg = Convert.toMap(call.arguments);
                // Pitch is decoded as a double and narrowed to float for the map call. "time" is
                // read the same way as in the other camera cases.
                double pitch = Convert.toDouble(msg.get("pitch"));
                int animTime = Convert.toInt(msg.get("time"));

                mapView.getMap().pitchTo((float) pitch, animTime);
                break;
            }
            case "MapBridge#rotateTo": {
                // 地图旋转到某个角度，参数 angle（0--360度） dx  dy (旋转锚点) animTime
                Map<?, ?> msg = Convert.toMap(call.arguments);
                double angle = Convert.toDouble(msg.get("angle"));
                int animTime = Convert.toInt(msg.get("time"));

                // dx and dy must both be present to rotate around that anchor point. If only one
                // is sent, it is ignored and the plain overload runs.
                if (msg.containsKey("dx") && msg.containsKey("dy")) {
                    int dx = Convert.toInt(msg.get("dx"));
                    int dy = Convert.toInt(msg.get("dy"));
                    mapView.getMap().rotateTo(dx, dy, (float) angle, animTime);
                } else {
                    mapView.getMap().rotateTo((float) angle, animTime);
                }
                break;
            }
            case "MapBridge#setTrafficEnable": {
                // 地图更新路况信息
                Map<?, ?> msg = Convert.toMap(call.arguments);
                // The two switches are independent: "state" sets the traffic-state flag and
                // "event" sets the traffic-event flag. A request may carry either, both or
                // neither.
                if (msg.containsKey("state")) {
                    Boolean enable = Convert.toBoolean(msg.get("state"));
                    mapView.getMap().setTrafficStateEnabled(enable);
                }
                if (msg.containsKey("event")) {
                    Boolean enable = Convert.toBoolean(msg.get("event"));
                    mapView.getMap().setTrafficEventEnabled(enable);
                }
                break;
            }

            case "MapBridge#fromScreenLocation": {
                // 屏幕坐标转换成地图坐标
                Map<?, ?> msg = Convert.toMap(call.arguments);
                // The screen point arrives as a nested map. The reply is the projected LatLng
                // turned back into a map by Convert.
                if (msg.containsKey("point")) {
                    Point point = Convert.JsonToPoint(msg.get("point"));
                    LatLng pos = mapView.getMap().getProjection().fromScreenLocation(point);
                    result.success(Convert.LatLngToJson(pos));
                }
                break;
            }
            case "MapBridge#toScreenLocation": {
                // 地图坐标转换成屏幕坐标
                Map<?, ?> msg = Convert.toMap(call.arguments);
                // The reverse of the case above: the LatLng is projected to a screen Point, which
                // is returned as a map.
                if (msg.containsKey("latLng")) {
                    LatLng pos = Convert.JsonToLatLng(msg.get("latLng"));
                    Point screenPoint = mapView.getMap().getProjection().toScreenLocation(pos);
                    result.success(Convert.PointToJson(screenPoint));
                }
                break;
            }

            case "MapBridge#setScaleControlsEnabled": {
                //设置比例尺是否显示
                Boolean enable = Convert.toBoolean(call.arguments);
                mapView.getMap().getUiSettings().setScaleControlsEnabled(enable);
                break;
            }

            case "MapBridge#setZoomGesturesEnabled": {
                //设置缩放手势是否可用
                Boolean enable = Convert.toBoolean(call.arguments);
                mapView.getMap().getUiSettings().setZoomGesturesEnabled(enable);
                break;
            }

            case "MapBridge#setOverlookingGesturesEnabled": {
                //设置俯视手势是否可用
                Boolean enable = Convert.toBoolean(call.arguments);
                mapView.getMap().getUiSettings().setOverlookingGesturesEnabled(enable);
                break;
            }
            case "MapBridge#setRotateGesturesEnabled": {
                //设置旋转手势是否可用
                Boolean enable = Convert.toBoolean(call.arguments);
                mapView.getMap().getUiSettings().setRotateGesturesEnabled(enable);
                break;
            }
            case "MapBridge#setScrollGesturesEnabled": {
                //设置平移手势是否可用
                Boolean enable = Convert.toBoolean(call.arguments);
                String s  = "setScrollGesturesEnabled   "+enable;
                mapView.getMap().getUiSettings().setScrollGesturesEnabled(enable);
                break;
            }

            case "MapBridge#setLogoMargin": {
                //设置 Logo 图标偏移量
                Map<?, ?> msg = Convert.toMap(call.arguments);
                int position = 0;
                // "position" takes priority, so when it is present the margins are ignored even if
                // all four are sent. Margins apply only when left, right, top and bottom are all
                // present, and setLogoMargin receives them in left, top, right, bottom order.
                if (msg.containsKey("position")) {
                    position = Convert.toInt(msg.get("position"));
                    mapView.getMap().getUiSettings().setLogoPosition(position);
                } else if(msg.containsKey("left") && msg.containsKey("right") && msg.containsKey("top") && msg.containsKey("bottom")) {
                    int left = Convert.toInt(msg.get("left"));
                    int right = Convert.toInt(msg.get("right"));
                    int top = Convert.toInt(msg.get("top"));
                    int bottom = Convert.toInt(msg.get("bottom"));

                    mapView.getMap().getUiSettings().setLogoMargin(left, top, right, bottom);
                }
                break;
            }

            case "MapBridge#setCompassEnabled": {
                // 设置指南针
                Map msg = Convert.toMap(call.arguments);
                if (msg.containsKey("enabled")){
                    boolean enabled = Convert.toBoolean(msg.get("enabled"));
                    // Enabling needs x, y and image together; if any of them is missing, nothing
                    // changes. image is a path under the Flutter asset folder, so "compass.png"
                    // loads "flutter_assets/compass.png". Disabling passes position 0, 0 and a
                    // null icon.
                    if(enabled){
                        // 设置某个位置为指南针
                        if (msg.containsKey("x") && msg.containsKey("y") && msg.containsKey("image")) {
                            int x = Convert.toInt(msg.get("x"));
                            int y = Convert.toInt(msg.get("y"));
                            BitmapDescriptor icon = BitmapDescriptorFactory
                                    .fromAsset("flutter_assets/" + Convert.toString(msg.get("image")));
                            // This break leaves the whole switch, so an asset that fails to load
                            // leaves the compass as it was, and no reply is written.
                            if (icon == null) {
                                // 设置指南针资源错误
                                break;
                            }
                            mapView.getMap().getUiSettings().setCompassEnabled(enabled,x,y,icon);
                        }
                    }else{
                        // 指南针默认值不显示
                        mapView.getMap().getUiSettings().setCompassEnabled(enabled, 0, 0,
                                null);
                    }
                }
                break;
            }


            case "MapBridge#changeStyle": {
                // 初始化地图样式
                Map<?, ?> msg = Convert.toMap(call.arguments);
                // Both scene and mode are needed, and the two are handed to changeStyle as
                // strings. If either is missing, the style is left unchanged.
                if (msg.containsKey("scene") && msg.containsKey("mode")) {
                    String scene = Convert.toString(msg.get("scene"));
                    String mode = Convert.toString(msg.get("mode"));
                    String json = "changeStyle  "+scene +"  "+mode;
                    mapView.getMap().changeStyle(scene, mode);
                }
                break;
            }

            default: {
                // Any name not matched above, including names that carry another bridge's prefix,
                // is reported back as not implemented.
                result.notImplemented();
            }

        }
    }
}
