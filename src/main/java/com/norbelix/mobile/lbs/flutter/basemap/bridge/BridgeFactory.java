/*
 * Routes Flutter map method calls to a bridge chosen by the prefix of the method name. A lazily
 * created singleton builds a registry keyed by each bridge's simple class name. onMethodCall
 * splits names of the form "Class#method" to pick the entry, and answers false when the name is
 * malformed or the class is unknown. The chosen bridge then matches the full name itself.
 */
package com.norbelix.mobile.lbs.flutter.basemap.bridge;

import com.norbelix.mobile.lbs.flutter.basemap.view.QihuLbsBaseMapView;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
*@ClassName: BridgeFactory
*@Description: 方法桥接工厂类, 用于统一管理地图方法调用
*/
public class BridgeFactory {

  private static volatile BridgeFactory sInstance;
  private HashMap<String, BaseBridge> methodBridgeMap;

  public static BridgeFactory getInstance() {
    if (sInstance == null) {
      synchronized (BridgeFactory.class) {
        if (sInstance == null) {
          sInstance = new BridgeFactory();
          sInstance.init();
        }
      }
    }
    return sInstance;
  }

  private void init() {
    methodBridgeMap = new HashMap<>();
    // Keys come from getSimpleName, so the Dart side must use the exact class name, such as
    // "CircleBridge", as the prefix.
    methodBridgeMap.put(MapBridge.class.getSimpleName(), new MapBridge());
    methodBridgeMap.put(OverlayBridge.class.getSimpleName(), new OverlayBridge());
    methodBridgeMap.put(MarkerBridge.class.getSimpleName(), new MarkerBridge());
    methodBridgeMap.put(PolylineBridge.class.getSimpleName(), new PolylineBridge());
    methodBridgeMap.put(PolygonBridge.class.getSimpleName(), new PolygonBridge());
    methodBridgeMap.put(CircleBridge.class.getSimpleName(), new CircleBridge());
    methodBridgeMap.put(RouteLineBridge.class.getSimpleName(), new RouteLineBridge());
    methodBridgeMap.put(InfoWindowBridge.class.getSimpleName(), new InfoWindowBridge());
  }

  public void onMethodCall(QihuLbsBaseMapView mapView, MethodCall call, MethodChannel.Result result) {
    String[] splitMethodArray;
    splitMethodArray = call.method.split("#");
    // "MarkerBridge#add" splits into two parts and passes. "a#b#c" gives three parts, and
    // "MapBridge#" gives one because split drops the trailing empty string, so both answer false.
    if(splitMethodArray.length != 2) {
        result.success(false);
        return;
    }
    String className = splitMethodArray[0];
    if(!methodBridgeMap.containsKey(className)) {
        result.success(false);
        return;
    }
    String methodName = splitMethodArray[1];
    methodBridgeMap.get(className).handlerMethodCall(mapView, call, result);
  }
}
