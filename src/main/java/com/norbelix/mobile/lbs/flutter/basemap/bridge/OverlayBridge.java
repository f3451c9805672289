/*
 * Answers the single OverlayBridge#removeOverlay call. The argument map's overlayId is looked up
 * on the map, and that overlay removes itself. The reply is the removed ID, or -1 for a null map,
 * a missing or negative ID, or an ID with no overlay, so the caller cannot tell these failures
 * apart; any other method name gets notImplemented.
 */
package com.norbelix.mobile.lbs.flutter.basemap.bridge;

import com.norbelix.mobile.lbs.flutter.basemap.Convert;
import com.norbelix.mobile.lbs.flutter.basemap.view.QihuLbsBaseMapView;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.map.Overlay;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class OverlayBridge implements BaseBridge {
    @Override
    public void handlerMethodCall(QihuLbsBaseMapView lbsView, MethodCall call, MethodChannel.Result result) {
        if(lbsView == null || lbsView.getView() == null || call == null){
            result.success(false);
            return ;
        }

        MapView mapView = (MapView) lbsView.getView();
        switch(call.method) {
            case "OverlayBridge#removeOverlay":{
                // 删除重叠物
                Map<String,Object> optionsMap = (Map<String,Object>) call.arguments();
                // The helper's result, whether the removed ID or -1, is always sent as a success
                // reply.
                int overlayID = removeOverlayImpl(mapView, optionsMap);
                result.success(overlayID);
                break;
            }
            default:
                // 表示需要实现该方法
                result.notImplemented();
        }
    }

    /**
     * @param mapView
     * @param optionsMap
     * @return 删除的OverlayID
     */
    int removeOverlayImpl(MapView mapView, Map<String,Object> optionsMap) {
        if (optionsMap == null) {
            return -1;
        }
        int overlayID = -1;
        if (optionsMap.containsKey("overlayId")) {
            overlayID = Convert.toInt(optionsMap.get("overlayId"));
        }

        // A missing overlayId keeps the -1 default and fails here, just like an explicit negative
        // ID.
        if(overlayID < 0) {
            // 参数错误
            return -1;
        }

        Overlay overlay = mapView.getMap()
                .getOverlay(overlayID);
        if (overlay == null) {
            // 未查询到对应overlayID的overlay
            return -1;
        }
        // The overlay removes itself instead of being removed by ID through the map, and the reply
        // echoes the ID that was sent.
        overlay.remove();
        return overlayID;
    }
}
