/*
 * Serves Flutter method-channel calls that create or change polyline overlays on the native map.
 * "PolylineBridge#addPolyline" and "PolylineBridge#updatePolyline" both go through
 * addOrUpdatePolyline and differ only in the isUpdate flag: adding builds a fresh Polyline, while
 * updating fetches an existing one by its overlay ID. In both cases the same optional keys are
 * copied onto the object. The last step either adds the object, which yields a new ID, or passes
 * the changed object back to the map.
 */
package com.norbelix.mobile.lbs.flutter.basemap.bridge;

import com.norbelix.mobile.lbs.flutter.basemap.Convert;
import com.norbelix.mobile.lbs.flutter.basemap.view.QihuLbsBaseMapView;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.map.Polyline;
import com.norbelix.mobile.lbs.model.LatLng;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 地图覆盖物 多段线桥接类
 */
public class PolylineBridge implements BaseBridge {

    /**
     * With isUpdate false, a new polyline is built and added, and its overlay ID is returned. With
     * isUpdate true, the overlay named by "overlayId" is changed and 0 is returned. Returns -1 with
     * no arguments, or -3 when "points" is absent or no overlay is found.
     */
    private int addOrUpdatePolyline(MapView mapView, Map<String, Object> paramMap, boolean
            isUpdate) {

        if (paramMap == null) {
            return -1;
        }
        if (!paramMap.containsKey("points")) {
            return -3;
        }

        // Stays null when an update request lacks "overlayId" or the map returns no overlay for
        // that ID. The check below turns this into -3.
        Polyline polyline = null;

        if (!isUpdate) {
            polyline = new Polyline();
        } else {
            if (paramMap.containsKey("overlayId")) {
                int overlayId = Convert.toInt(paramMap.get("overlayId"));
                polyline = (Polyline) mapView.getMap().getOverlay(overlayId);
            }
        }


        if (polyline == null) {
            return -3;
        }


        // Points are required on update as well, and the whole vertex list is replaced, not merged
        // with the old one. Every other key is applied only when present, so an omitted key leaves
        // that property of the fetched object as it was.
        List<?> points = Convert.toList(paramMap.get("points"));
        List<LatLng> pointList = new ArrayList<LatLng>(points.size());
        for (int i = 0; i < points.size(); i++) {
            pointList.add(Convert.JsonToLatLng(points.get(i)));
        }
        polyline.setPoints(pointList);

        if (paramMap.containsKey("visible")) {
            boolean visible = Convert.toBoolean(paramMap.get("visible"));
            polyline.setVisible(visible);
        }

        if (paramMap.containsKey("zIndex")) {
            int zindex = Convert.toInt(paramMap.get("zIndex"));
            polyline.setzIndex(zindex);
        }
        if (paramMap.containsKey("color")) {
            int color = Convert.toInt(paramMap.get("color"));
            polyline.setColor(color);
        }

        if (paramMap.containsKey("width")) {
            int width = Convert.toInt(paramMap.get("width"));
            polyline.setWidth(width);
        }

        if (paramMap.containsKey("strokeColor")) {
            int strokeColor = Convert.toInt(paramMap.get("strokeColor"));
            polyline.setStrokeColor(strokeColor);
        }

        if (paramMap.containsKey("strokeWidth")) {
            int strokeWidth = Convert.toInt(paramMap.get("strokeWidth"));
            polyline.setStrokeWidth(strokeWidth);
        }

        if (paramMap.containsKey("autoWidth")) {
            boolean autoWidth = Convert.toBoolean(paramMap.get("autoWidth"));
            polyline.setAutoWidth(autoWidth);
        }

        if (paramMap.containsKey("showArrow")) {
            boolean showArrow = Convert.toBoolean(paramMap.get("showArrow"));
            polyline.setShowArrow(showArrow);
        }

        if (paramMap.containsKey("dashLine")) {
            boolean dashLine = Convert.toBoolean(paramMap.get("dashLine"));
            polyline.setDashLine(dashLine);
        }

        // dashLen and gapLen are read as floats, while the widths and colours above are read as
        // ints.
        if (paramMap.containsKey("dashLen")) {
            float dashLen = Convert.toFloat(paramMap.get("dashLen"));
            polyline.setDashLen(dashLen);
        }

        if (paramMap.containsKey("gapLen")) {
            float gapLen = Convert.toFloat(paramMap.get("gapLen"));
            polyline.setGapLen(gapLen);
        }


        // On update, the fixed value 0 is returned instead of the overlay's ID. A caller therefore
        // has to keep the ID it received from addPolyline to update the line again.
        if (isUpdate) {
            mapView.getMap().addOrUpdateOverlay(polyline);
            return 0;
        } else {
            return mapView.getMap().addOverlay(polyline).getOverlayID();
        }
    }


    @Override
    public void handlerMethodCall(QihuLbsBaseMapView qihuMapView, MethodCall methodCall, MethodChannel.Result result) {
        // Any method name other than the two cases below gets notImplemented. The boolean false
        // sent when the view or call is missing differs in type from the int codes that the two
        // cases send.
        if (qihuMapView != null && qihuMapView.getView() != null && methodCall != null) {
            Map<String, Object> paramMap;
            MapView mapView = (MapView) qihuMapView.getView();
            switch (methodCall.method) {
                case "PolylineBridge#addPolyline":
                    paramMap = (Map<String, Object>) methodCall.arguments();
                    result.success(addOrUpdatePolyline(mapView, paramMap, false));
                    break;
                case "PolylineBridge#updatePolyline":
                    paramMap = (Map<String, Object>) methodCall.arguments();
                    result.success(addOrUpdatePolyline(mapView, paramMap, true));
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
