/*
 * Handles the Marker calls from Flutter (add, update and animate). Each unpacks the argument map
 * and replies with an integer. Add and update read the same option keys and apply each one only
 * when present: add writes into a fresh MarkerOptions, and update writes onto an existing Marker
 * looked up by overlay ID. Replies are the overlay ID on success or a negative code: -1 for a null
 * map, a bad ID or an unknown marker, -2 when lat, lng or icon is absent, and -5 when the icon
 * asset fails to load.
 */
package com.norbelix.mobile.lbs.flutter.basemap.bridge;

import com.norbelix.mobile.lbs.flutter.basemap.Convert;
import com.norbelix.mobile.lbs.flutter.basemap.view.QihuLbsBaseMapView;
import com.norbelix.mobile.lbs.map.BitmapDescriptor;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MarkerLevelScale;
import com.norbelix.mobile.lbs.map.MarkerLevelScaleSeg;
import com.norbelix.mobile.lbs.map.MarkerOptions;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class MarkerBridge implements BaseBridge {
    @Override
    public void handlerMethodCall(QihuLbsBaseMapView lbsView, MethodCall call, MethodChannel.Result result) {
        // With no view or call there is no map to act on, so the reply is false and no helper
        // runs.
        if(lbsView == null || lbsView.getView() == null || call == null){
            result.success(false);
            return ;
        }

        MapView mapView = (MapView) lbsView.getView();
        switch (call.method) {
            case "MarkerBridge#addMarker": {
                // 添加Marker
                Map<String,Object> optionsMap = (Map<String,Object>) call.arguments();
                int overlayID = addMarkerImpl(mapView, optionsMap);
                // Whatever int the helper returns, an ID or a negative code, is sent as a success
                // reply, so the Dart side has to check the sign.
                result.success(overlayID);
                break;
            }
            case "MarkerBridge#updateMarker": {
                // 更新Marker
                Map<String, Object> optionsMap = (Map<String,Object>) call.arguments();
                int overlayID = updateMarkerImpl(mapView, optionsMap);
                result.success(overlayID);
                break;
            }

            case "MarkerBridge#animateMarker":{
                Map<String, Object> optionsMap = (Map<String, Object>) call.arguments();
                int overlayID = animateMarkerImpl(mapView, optionsMap);
                result.success(overlayID);
                break;
            }
            default:
                // 表示需要实现该方法
                result.notImplemented();
        }
    }

    // 添加Marker
    int addMarkerImpl(MapView mapView, Map<String,Object> optionsMap){
        // A null map gives -1 before any key is read.
        if(optionsMap == null){
            return -1;
        }
        // lat, lng and icon are required. icon is an asset path relative to the Flutter asset
        // folder, so "pin.png" loads "flutter_assets/pin.png".
        if (optionsMap.containsKey("lat") && optionsMap.containsKey("lng") && optionsMap.containsKey("icon")) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromAsset("flutter_assets/" + Convert.toString(optionsMap.get("icon")));
            // -5 means the asset did not load as a bitmap, and no marker is created.
            if (icon == null) {
                // 设置marker资源错误
                return -5;
            }
            int overlayID = -1;
            if (optionsMap.containsKey("overlayId")) {
                overlayID = Convert.toInt(optionsMap.get("overlayId"));
            }
            MarkerOptions markerOptions = new MarkerOptions();
            // Each optional key below is copied only when present, so absent keys leave
            // MarkerOptions at its own values.
            if (optionsMap.containsKey("visible")) {
                markerOptions.setVisible(Convert.toBoolean(optionsMap.get("visible")));
            }
            if (optionsMap.containsKey("zIndex")) {
                markerOptions.setzIndex(Convert.toInt(optionsMap.get("zIndex")));
            }
            if (optionsMap.containsKey("anchorX")) {
                markerOptions.setAnchorX(Convert.toFloat(optionsMap.get("anchorX")));
            }
            if (optionsMap.containsKey("anchorY")) {
                markerOptions.setAnchorY(Convert.toFloat(optionsMap.get("anchorY")));
            }
            if (optionsMap.containsKey("rotate")) {
                markerOptions.setRotate(Convert.toFloat(optionsMap.get("rotate")));
            }

            // Icon and position are set unconditionally, because the check above guarantees that
            // their keys exist.
            markerOptions.setIcon(icon);
            markerOptions.setPosition(Convert.toDouble(optionsMap.get("lat")), Convert.toDouble(optionsMap.get("lng")));

            if (optionsMap.containsKey("title")) {
                float scale = mapView.getContext().getResources().getDisplayMetrics().density;
                markerOptions.setTitle(Convert.toString(optionsMap.get("title")));
            }
            if (optionsMap.containsKey("textColor")) {
                markerOptions.setTextColor(Convert.toInt(optionsMap.get("textColor")));
            }
            if (optionsMap.containsKey("textSize")) {
                markerOptions.setFontSize(Convert.toInt(optionsMap.get("textSize")));
            }
            if (optionsMap.containsKey("textOutlineColor")) {
                markerOptions.setTextOutlineColor(Convert.toInt(optionsMap.get("textOutlineColor")));
            }
            if (optionsMap.containsKey("labelWeight")) {
                markerOptions.setLabelWeight(Convert.toInt(optionsMap.get("labelWeight")));
            }
            if (optionsMap.containsKey("labelMode")) {
                markerOptions.setLabelMode(Convert.toInt(optionsMap.get("labelMode")));
            }
            if (optionsMap.containsKey("textAnchorX")) {
                markerOptions.setTextAnchorX(Convert.toFloat(optionsMap.get("textAnchorX")));
            }
            if (optionsMap.containsKey("textAnchorY")) {
                markerOptions.setTextAnchorY(Convert.toFloat(optionsMap.get("textAnchorY")));
            }
            if (optionsMap.containsKey("collisionEnable")) {
                markerOptions.setCollisionEnable(Convert.toBoolean(optionsMap.get("collisionEnable")));
            }

            // minGrade and maxGrade are passed as the marker's minimum and maximum show levels.
            if (optionsMap.containsKey("minGrade")) {
                markerOptions.setMinShowlevel(Convert.toInt(optionsMap.get("minGrade")));
            }
            if (optionsMap.containsKey("maxGrade")) {
                markerOptions.setMaxShowlevel(Convert.toInt(optionsMap.get("maxGrade")));
            }

            // levelScales maps a grade to a scale factor. Keys and values are turned into text and
            // parsed, so 12 and "12" both work; for example, {"12":0.5,"15":1.2} adds two
            // segments. Entries with a scale of 0 or below are skipped, and a key that is not an
            // integer string, or a value that is not a number, throws NumberFormatException.
            if(optionsMap.containsKey("levelScales")) {
                Map<?, ?> levelScalesMap = Convert.toMap(optionsMap.get("levelScales"));
                MarkerLevelScale markerLevelScale = new MarkerLevelScale();
                for (Map.Entry<?, ?> entry : levelScalesMap.entrySet()) {
                    int grade = Integer.parseInt(String.valueOf(entry.getKey()));
                    float scale = Float.valueOf(String.valueOf(entry.getValue()));
                    if (scale > 0) {
                        markerLevelScale.addLevelScaleSeg(new MarkerLevelScaleSeg(grade, scale));
                    }
                }
                markerOptions.setLevelScale(markerLevelScale);
            }
            // The map assigns the overlay ID when the marker is added. That ID is the reply, and
            // it is what update and animate need later.
            return mapView.getMap()
                    .addOverlay(markerOptions).getOverlayID();
        } else {
            // 设置位置信息不全
            return -2;
        }
    }

    // 更新marker
    int updateMarkerImpl(MapView mapView, Map<String,Object> optionsMap){
        // The -1, -2 and -5 checks mirror add and run in the same order, so the icon is loaded
        // before the marker is looked up.
        if(optionsMap == null){
            return -1;
        }
        if (optionsMap.containsKey("lat") && optionsMap.containsKey("lng") && optionsMap.containsKey("icon")) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromAsset("flutter_assets/" + Convert.toString(optionsMap.get("icon")));
            if (icon == null) {
                // 设置marker资源错误
                return -5;
            }
            int overlayID = -1;
            if (optionsMap.containsKey("overlayId")) {
                overlayID = Convert.toInt(optionsMap.get("overlayId"));
            }

            // Without an overlayId key the lookup uses -1. The cast assumes the ID belongs to a
            // marker; an overlay of another type throws ClassCastException.
            Marker marker = (Marker) mapView.getMap()
                    .getOverlay(overlayID);

            // -1 here means there is no overlay with that ID, and nothing is changed.
            if (marker == null) {
                // 未查询到对应overlayID 的marker
                return -1;
            }

            // Only keys present in the request change the marker, while icon and position are
            // always replaced.
            if (optionsMap.containsKey("visible")) {
                marker.setVisible(Convert.toBoolean(optionsMap.get("visible")));
            }

            if (optionsMap.containsKey("zIndex")) {
                marker.setzIndex(Convert.toInt(optionsMap.get("zIndex")));
            }
            if (optionsMap.containsKey("anchorX")) {
                marker.setAnchorX(Convert.toFloat(optionsMap.get("anchorX")));
            }
            if (optionsMap.containsKey("anchorY")) {
                marker.setAnchorY(Convert.toFloat(optionsMap.get("anchorY")));
            }
            if (optionsMap.containsKey("rotate")) {
                marker.setRotate(Convert.toFloat(optionsMap.get("rotate")));
            }

            marker.setIcon(icon);
            marker.setPosition(Convert.toDouble(optionsMap.get("lat")), Convert.toDouble(optionsMap.get("lng")));

            if (optionsMap.containsKey("title")) {
                float scale = mapView.getContext().getResources().getDisplayMetrics().density;
                marker.setTitle(Convert.toString(optionsMap.get("title")));
            }

            if (optionsMap.containsKey("textColor")) {
                marker.setTextColor(Convert.toInt(optionsMap.get("textColor")));
            }
            if (optionsMap.containsKey("textSize")) {
                marker.setFontSize(Convert.toInt(optionsMap.get("textSize")));
            }
            if (optionsMap.containsKey("textOutlineColor")) {
                marker.setTextOutlineColor(Convert.toInt(optionsMap.get("textOutlineColor")));
            }
            if (optionsMap.containsKey("labelWeight")) {
                marker.setLabelWeight(Convert.toInt(optionsMap.get("labelWeight")));
            }
            if (optionsMap.containsKey("labelMode")) {
                marker.setLabelMode(Convert.toInt(optionsMap.get("labelMode")));
            }

            if (optionsMap.containsKey("textAnchorX")) {
                marker.setTextAnchorX(Convert.toFloat(optionsMap.get("textAnchorX")));
            }
            if (optionsMap.containsKey("textAnchorY")) {
                marker.setTextAnchorY(Convert.toFloat(optionsMap.get("textAnchorY")));
            }
            if (optionsMap.containsKey("collisionEnable")) {
                marker.setCollisionEnable(Convert.toBoolean(optionsMap.get("collisionEnable")));
            }

            if (optionsMap.containsKey("minGrade")) {
                marker.setMinShowlevel(Convert.toInt(optionsMap.get("minGrade")));
            }
            if (optionsMap.containsKey("maxGrade")) {
                marker.setMaxShowlevel(Convert.toInt(optionsMap.get("maxGrade")));
            }
            // A levelScales key gives the marker a fresh MarkerLevelScale built only from the new
            // map, parsed and filtered as in add.
            if(optionsMap.containsKey("levelScales")) {
                Map<?, ?> levelScalesMap = Convert.toMap(optionsMap.get("levelScales"));
                MarkerLevelScale markerLevelScale = new MarkerLevelScale();
                for (Map.Entry<?, ?> entry : levelScalesMap.entrySet()) {
                    int grade = Integer.parseInt(String.valueOf(entry.getKey()));
                    float scale = Float.valueOf(String.valueOf(entry.getValue()));
                    if (scale > 0) {
                        markerLevelScale.addLevelScaleSeg(new MarkerLevelScaleSeg(grade, scale));
                    }
                }
                marker.setLevelScale(markerLevelScale);
            }

            // The edited marker goes back to the map after all setters have run. The reply is the
            // ID the caller sent, not one read from the map.
            mapView.getMap()
                    .addOrUpdateOverlay(marker);
            return overlayID;
        } else {
            // 设置位置信息不全
            return -2;
        }
    }


    // Marker动画
    int animateMarkerImpl(MapView mapView, Map<String,Object> optionsMap){
        if(optionsMap == null){
            return -1;
        }


        int overlayID = -1;
        if (optionsMap.containsKey("overlayId")) {
            overlayID = Convert.toInt(optionsMap.get("overlayId"));
        }
        // overlayId and action must both be present and non-negative; otherwise -1 is returned
        // before the map is touched.
        if(overlayID < 0){
            return -1;
        }
        int actionType = -1;
        if (optionsMap.containsKey("action")) {
            actionType = Convert.toInt(optionsMap.get("action"));
        }
        if(actionType < 0){
            return -1;
        }
        Marker marker = (Marker) mapView.getMap()
                .getOverlay(overlayID);
        // -1 again when no overlay has that ID. As in update, the cast expects the overlay to be a
        // Marker.
        if (marker == null) {
            // 未查询到对应overlayID 的marker
            return -1;
        }
        // The duration defaults to 200 when the request has none.
        int duration = 200;
        if(optionsMap.containsKey("duration")){
            duration = Convert.toInt(optionsMap.get("duration"));
        }
        // A move needs both toLat and toLon. The marker then animates there over the duration, and
        // the "angle" key (default false) is passed as the trace flag. Without a target, the
        // action code is set and the marker's own animation starts, which is why action is
        // required even for moves.
        if(optionsMap.containsKey("toLat") && optionsMap.containsKey("toLon")) {
            boolean trace = false;
            double toLat  = Convert.toDouble(optionsMap.get("toLat"));
            double toLon = Convert.toDouble(optionsMap.get("toLon"));
            if(optionsMap.containsKey("angle")){
                trace = Convert.toBoolean(optionsMap.get("angle"));
            }
            marker.animateTo(toLat, toLon, duration, trace);
        }else {
            marker.setActionType(actionType);
            marker.startMarkerAnimate(duration);
        }
        // Both branches reply with the ID that was sent.
        return overlayID;
    }
}
