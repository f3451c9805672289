/*
 * Serves the Flutter method-channel call "RouteLineBridge#addRouteLine", which builds a RouteLine
 * overlay from a nested argument map and places it on the native map. addRouteLineImpl needs
 * "sender" and "routeID" to construct the line, then applies each optional key that is present.
 * The nested maps under "style" and "mGuidelineStyle" are turned into style objects by the helper
 * methods, and "mRouteBound" is turned into bounds by Convert. The line is handed to
 * addOrUpdateOverlay, and its overlay ID is the reply.
 */
package com.norbelix.mobile.lbs.flutter.basemap.bridge;

import com.norbelix.mobile.lbs.flutter.basemap.Convert;
import com.norbelix.mobile.lbs.flutter.basemap.view.QihuLbsBaseMapView;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.map.Polyline;
import com.norbelix.mobile.lbs.map.RouteLine;
import com.norbelix.mobile.lbs.model.LatLng;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;

/**
 * 地图覆盖物 路线桥接类
 */
public class RouteLineBridge implements BaseBridge {

    /**
     * All five keys are read without containsKey checks, unlike the top-level keys in
     * addRouteLineImpl, so what a missing key yields depends on Convert. Each point is passed to
     * the constructor as longitude first, then latitude.
     */
    private RouteLine.GuideLineStyle GuideLineStyleFromMap(Map map) {
        double lon1 = Convert.toDouble(map.get("lon1"));
        double lat1 = Convert.toDouble(map.get("lat1"));
        double lon2 = Convert.toDouble(map.get("lon2"));
        double lat2 = Convert.toDouble(map.get("lat2"));
        boolean isShowGuideline = Convert.toBoolean(map.get("isShowGuideline"));
        RouteLine.GuideLineStyle style = new RouteLine.GuideLineStyle(isShowGuideline, lon1, lat1, lon2, lat2);
        return style;
    }

    Polyline.LineStyle LineStyleFromMap(Map map) {
        Polyline.LineStyle style = new Polyline.LineStyle();
        return style;

    }

    /**
     * Fills the four line styles from four sub-maps of the same "style" map, each converted by
     * LineStyleFromMap.
     */
    RouteLine.RouteLineStyle RouteLineStyleFromMap(Map map) {
        RouteLine.RouteLineStyle style = new RouteLine.RouteLineStyle();
        style.setUnknownStyle(LineStyleFromMap(Convert.toMap(map.get("unknownStyle"))));
        style.setUnblockedStyle(LineStyleFromMap(Convert.toMap(map.get("unblockedStyle"))));
        style.setSlowStyle(LineStyleFromMap(Convert.toMap(map.get("slowStyle"))));
        style.setBlockedStyle(LineStyleFromMap(Convert.toMap(map.get("blockedStyle"))));
        return style;
    }

    /**
     * Returns -1 for a null map, -3 when either sender or routeID is missing, and otherwise the
     * overlay ID read once the line has been added.
     */
    int addRouteLineImpl(MapView mapView, Map<String, Object> paramMap) {

        if (paramMap == null) {
            return -1;
        }
        if (!paramMap.containsKey("sender") || !paramMap.containsKey("routeID")) {
            return -3;
        }


        // sender is read as a long and routeID as a string. They are the constructor's only
        // arguments, which is why these two keys are the only required ones.
        long sender = Convert.toLong(paramMap.get("sender"));
        String routeID = Convert.toString(paramMap.get("routeID"));

        RouteLine routeLine = new RouteLine(sender, routeID);

        if (paramMap.containsKey("isActive")) {
            boolean isActive = Convert.toBoolean(paramMap.get("isActive"));
            routeLine.setActive(isActive);
        }

        if (paramMap.containsKey("curSegPos")) {
            int curSegPos = Convert.toInt(paramMap.get("curSegPos"));
            routeLine.setCurSegPos(curSegPos);
        }

        if (paramMap.containsKey("style")) {
            Map map = Convert.toMap(paramMap.get("style"));
            RouteLine.RouteLineStyle nav_style = RouteLineStyleFromMap(map);
            routeLine.setStyle(nav_style);
        }

        if (paramMap.containsKey("curLocation")) {
            LatLng curLocation = Convert.JsonToLatLng(paramMap.get("curLocation"));
            routeLine.setCurLocation(curLocation);
        }

        if (paramMap.containsKey("mRouteBound")) {
            List list = Convert.toList(paramMap.get("mRouteBound"));
            routeLine.setBound(Convert.LatLngBoundsFromMap(list));
        }

        if (paramMap.containsKey("mGuidelineStyle")) {
            Map map = Convert.toMap(paramMap.get("mGuidelineStyle"));
            RouteLine.GuideLineStyle guide_style = GuideLineStyleFromMap(map);
            routeLine.setGuideLineStyle(guide_style);
        }

        if (paramMap.containsKey("showGuideArrow")) {
            boolean showGuideArrow = Convert.toBoolean(paramMap.get("showGuideArrow"));
            routeLine.setShowGuideArrow(showGuideArrow);
        }

        if (paramMap.containsKey("showLabel")) {
            boolean showLabel = Convert.toBoolean(paramMap.get("showLabel"));
            routeLine.setShowLabel(showLabel);
        }

        // The ID is read from routeLine itself after it has been passed to addOrUpdateOverlay. The
        // polygon and polyline bridges instead take the ID from the object that addOverlay
        // returns.
        mapView.getMap().addOrUpdateOverlay(routeLine);

        int overlayId = routeLine.getOverlayID();
        return overlayId;

    }


    @Override
    public void handlerMethodCall(QihuLbsBaseMapView qihuMapView, MethodCall methodCall, MethodChannel.Result result) {
        // Only addRouteLine is routed, and other method names get notImplemented. A missing view
        // or call gets boolean false rather than an int.
        if (qihuMapView != null && qihuMapView.getView() != null && methodCall != null) {
            Map<String, Object> paramMap;
            MapView mapView = (MapView) qihuMapView.getView();
            switch (methodCall.method) {
                case "RouteLineBridge#addRouteLine":
                    paramMap = (Map<String, Object>) methodCall.arguments();
                    int id1 = addRouteLineImpl(mapView, paramMap);
                    result.success(id1);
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
