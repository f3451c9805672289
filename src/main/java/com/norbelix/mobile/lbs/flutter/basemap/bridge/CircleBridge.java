/*
 * Adds a circle overlay to the native map from a Flutter argument map. handlerMethodCall unwraps
 * the native MapView and answers Dart with false for a missing view or call, the overlay ID on
 * success, or a negative code from BaseBridge.
 */
package com.norbelix.mobile.lbs.flutter.basemap.bridge;

import com.norbelix.mobile.lbs.flutter.basemap.Convert;
import com.norbelix.mobile.lbs.flutter.basemap.view.QihuLbsBaseMapView;
import com.norbelix.mobile.lbs.map.Circle;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.model.LatLng;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class CircleBridge implements BaseBridge {
  /**
   *@Method: addCircleImpl
   *@param: Map<String, Object> argus
   *@Description: 添加圆形实现
   */
  private int addCircleImpl(MapView mapView, Map<String, Object> argus) {
    // A null map gives -1, and a missing centerLatlng or radius gives -3; in both cases no circle
    // is created.
    if (argus == null)
      return ERROR_CODE_ARGU_NULL;
    if(!argus.containsKey("centerLatlng") || !argus.containsKey("radius"))
      return ERROR_CODE_REQUEST_NULL;
    Circle circle = new Circle();
    //设置圆心
    LatLng latlng = Convert.JsonToLatLng(argus.get("centerLatlng"));
    circle.setCenter(latlng.latitude, latlng.longitude);
    //设置半径
    circle.setRadius(Convert.toFloat(argus.get("radius")));
    //设置可见性
    if(argus.containsKey("visible"))
      circle.setVisible(Convert.toBoolean(argus.get("visible")));

    //设置层级
    if(argus.containsKey("zIndex"))
      circle.setzIndex(Convert.toInt(argus.get("zIndex")));

    //设置填充颜色
    if(argus.containsKey("fillColor"))
      circle.setFillColor(Convert.toInt(argus.get("fillColor")));

    //设置边线颜色
    if(argus.containsKey("strokeColor"))
      circle.setStrokeColor(Convert.toInt(argus.get("strokeColor")));

    //设置边线宽度
    if(argus.containsKey("strokeWidth"))
      circle.setStrokeWidth(Convert.toInt(argus.get("strokeWidth")));

    return mapView.getMap().addOverlay(circle).getOverlayID();
  }

  @Override
  public void handlerMethodCall(QihuLbsBaseMapView mapView, MethodCall call, MethodChannel.Result result) {
    // Guard failures answer boolean false rather than an error code, so the reply may be either a
    // boolean or an int.
    if (mapView == null ||  mapView.getView() == null || call == null) {
      result.success(false);
      return;
    }
    MapView nativeMapView = (MapView) mapView.getView();
    switch (call.method) {
      // The full method name, prefix included, is matched here, and any other name is reported as
      // not implemented.
      case "CircleBridge#addCircle":
        result.success(addCircleImpl(nativeMapView, (Map<String, Object>) call.arguments()));
        break;
      default:
        result.notImplemented();
        break;
    }
  }
}
