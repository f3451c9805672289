/*
 * Android side of a Flutter plugin: attaching to an engine opens the "qihu_lbs_utils" method
 * channel and routes its calls to onMethodCall. Only getPlatformVersion is answered, with "Android
 * " plus the OS release string; any other method name gets notImplemented. Detaching clears the
 * channel's handler.
 */
package com.norbelix.mobile.lbs.flutter.utils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * QihuLbsUtilsPlugin
 */
public class QihuLbsUtilsPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  private MethodChannel channel;

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "qihu_lbs_utils");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + android.os.Build.VERSION.RELEASE);
    } else {
      result.notImplemented();
    }
  }
}
