/*
 * Serves Flutter method-channel calls that add a filled polygon to the native map.
 * handlerMethodCall checks that the map view and call are present, routes
 * "PolygonBridge#addPolygon" to addPolygonImpl, and replies with its int result. Any other method
 * name gets notImplemented. addPolygonImpl builds a Polygon from the argument map, copying only
 * the optional keys that are present, and the overlay returned by addOverlay supplies the ID sent
 * back.
 */
package com.norbelix.mobile.lbs.flutter.basemap.bridge;

import com.norbelix.mobile.lbs.flutter.basemap.Convert;
import com.norbelix.mobile.lbs.flutter.basemap.view.QihuLbsBaseMapView;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.map.Polygon;
import com.norbelix.mobile.lbs.model.LatLng;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 地图覆盖物 多多边形桥接类
 */
public class PolygonBridge implements BaseBridge {

    /**
     * Returns -1 for a null argument map, -3 when "points" is missing, and otherwise the new
     * overlay's ID. Absent optional keys leave the Polygon's own defaults.
     */
    private int addPolygonImpl(MapView mapView, Map<String, Object> paramMap) {
        if (paramMap == null) {
            return -1;
        }
        if (!paramMap.containsKey("points")) {
            return -3;
        }

        List<?> points = Convert.toList(paramMap.get("points"));
        // Each element goes through Convert.JsonToLatLng in order, so vertex order from Dart is
        // kept. An empty "points" list is passed on as is and does not produce an error code.
        List<LatLng> pointList = new ArrayList<LatLng>(points.size());
        for (int i = 0; i < points.size(); i++) {
            pointList.add(Convert.JsonToLatLng(points.get(i)));
        }

        Polygon polygon = new Polygon();

        polygon.setPoints(pointList);

        if (paramMap.containsKey("visible")) {
            boolean visibel = Convert.toBoolean(paramMap.get("visible"));
            polygon.setVisible(visibel);
        }
        if (paramMap.containsKey("zIndex")) {
            int zindex = Convert.toInt(paramMap.get("zIndex"));
            polygon.setzIndex(zindex);
        }
        if (paramMap.containsKey("fillColor")) {
            int fillcolor = Convert.toInt(paramMap.get("fillColor"));
            polygon.setFillColor(fillcolor);
        }
        if (paramMap.containsKey("strokeColor")) {
            int strokeColor = Convert.toInt(paramMap.get("strokeColor"));
            polygon.setStrokeColor(strokeColor);
        }
        if (paramMap.containsKey("strokeWidth")) {
            int strokeWidth = Convert.toInt(paramMap.get("strokeWidth"));
            polygon.setStrokeWidth(strokeWidth);
        }

        return mapView.getMap().addOverlay(polygon).getOverlayID();
    }


    @Override
    public void handlerMethodCall(QihuLbsBaseMapView qihuMapView, MethodCall methodCall, MethodChannel.Result result) {
        // A missing view or call is answered with boolean false rather than an int code, so this
        // channel can reply with either type.
        if (qihuMapView != null && qihuMapView.getView() != null && methodCall != null) {
            Map<String, Object> paramMap;
            MapView mapView = (MapView) qihuMapView.getView();
            switch (methodCall.method) {
                case "PolygonBridge#addPolygon":
                    paramMap = (Map<String, Object>) methodCall.arguments();
                    result.success(addPolygonImpl(mapView, paramMap));
                    break;
                default:
                    result.notImplemented();
                    break;
            }
        } else {
            result.success(false);
        }
    }
}
