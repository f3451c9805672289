/*
 * Declares the one entry point that each map bridge implements to serve a Flutter method call
 * against a map view, along with the integer result codes that bridges send back to Dart.
 */
package com.norbelix.mobile.lbs.flutter.basemap.bridge;

import com.norbelix.mobile.lbs.flutter.basemap.view.QihuLbsBaseMapView;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
*@ClassName: BaseBridge
*@Description: 地图方法桥接基类
*/
public interface BaseBridge {
  /**
   * Failure codes are negative, and RIGHT_CODE is zero.
   */
  public static int ERROR_CODE_ARGU_NULL = -1;
  public static int ERROR_CODE_ARGU_LOSE = -2;
  public static int ERROR_CODE_REQUEST_NULL = -3;
  public static int ERROR_CODE_OVERLAY_NULL = -4;
  public static int ERROR_CODE_ICON_NULL = -5;
  public static int RIGHT_CODE = 0;
  void handlerMethodCall(QihuLbsBaseMapView mapView, MethodCall call, MethodChannel.Result result);
}
