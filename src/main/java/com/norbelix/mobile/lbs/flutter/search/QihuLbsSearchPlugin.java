/*
 * Flutter plugin entry point. On attach it passes the application context and messenger to the
 * search and geocoder factories, which open their channels; on detach both factories tear down
 * their channels and controllers.
 */
package com.norbelix.mobile.lbs.flutter.search;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class QihuLbsSearchPlugin implements FlutterPlugin {
  private static final String TAG = "QSearchPlugin";
  private Context context;

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
    this.context = binding.getApplicationContext();
    SearchFactory.attach(context, binding.getBinaryMessenger());
    GeocoderFactory.attach(context, binding.getBinaryMessenger());
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    SearchFactory.detach();
    GeocoderFactory.detach();
  }
}
