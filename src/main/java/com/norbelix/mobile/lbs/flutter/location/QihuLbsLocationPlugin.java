/*
 * Bridges the location SDK to Flutter over the "qmap_location_manager" method channel. Calls from
 * Dart arrive in onMethodCall, which converts option maps through Convert and drives the single
 * QHLocationManager kept in a field. "init" has to run first because it creates that manager, and
 * the helper methods that use it do nothing while it is null. Results return asynchronously: the
 * two inner listener instances are reused for every request, receive SDK callbacks and push
 * converted maps to Dart with channel.invokeMethod.
 */
package com.norbelix.mobile.lbs.flutter.location;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.activityrecog.QUserProfile;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.location.QHLocationClientOption;
import com.norbelix.mobile.lbs.location.QHLocationManager;
import com.norbelix.mobile.lbs.location.QHSRClientOption;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FlutterPlugin
 */
public class QihuLbsLocationPlugin implements FlutterPlugin, MethodCallHandler {
  /**
   * Set by registerWith or onAttachedToEngine; init needs it for the SDK, and showToast needs it
   * for the toast.
   */
  private Context context;
  /**
   * Null until a successful "init"; every helper checks it, so requests sent earlier are no-ops
   * that still reply success.
   */
  private QHLocationManager locationManager;
  /**
   * A single instance serves every location request, so removeUpdates unregisters the same object
   * that requestLocationUpdates and requestOnceLocation registered.
   */
  private LocationListener locationListener = new LocationListener();
  /**
   * Likewise shared, so removeSRUpdates can unregister what requestSRUpdates registered.
   */
  private SRListener srListener = new SRListener();
  private MethodChannel channel;

  private static final String TAG = "QLocationPlugin";

  /**
   * Formats bytes as uppercase hex pairs joined by colons. Integer.toHexString sign-extends
   * negative bytes, e.g. (byte)0xAB gives "ffffffab", so only the last two characters are kept;
   * 0x05 gives "5", which is padded to "05". For {0x0A, 0xFF} the result is "0A:FF".
   */
  private static String byte2HexFormatted(byte[] arr) {
    StringBuilder str = new StringBuilder(arr.length * 2);
    for (int i = 0; i < arr.length; i++) {
      String h = Integer.toHexString(arr[i]);
      int l = h.length();
      if (l == 1) h = "0" + h;
      if (l > 2) h = h.substring(l - 2, l);
      str.append(h.toUpperCase());
      if (i < (arr.length - 1)) str.append(':');
    }
    return str.toString();
  }

  /**
   * Takes the app's first signing certificate, parses it as X.509, and returns the SHA-1 digest of
   * its encoded form formatted by byte2HexFormatted. Checked exceptions from each step are printed
   * rather than rethrown.
   */
  public String getCertificateSHA1Fingerprint(Context context) {
    PackageManager mPackageManager = context.getPackageManager();
    String packageName = context.getPackageName();
    PackageInfo mPackageInfo = null;
    try {
      mPackageInfo = mPackageManager.getPackageInfo(packageName,
              PackageManager.GET_SIGNATURES);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    Signature[] signs = mPackageInfo.signatures;
    Signature sign = signs[0];
    byte[] cert = sign.toByteArray();
    InputStream input = new ByteArrayInputStream(cert);
    CertificateFactory cf = null;
    try {
      cf = CertificateFactory.getInstance("X509");
    } catch (CertificateException e) {
      e.printStackTrace();
    }
    X509Certificate c = null;
    try {
      c = (X509Certificate) cf.generateCertificate(input);
    } catch (CertificateException e) {
      e.printStackTrace();
    }
    String hexString = null;
    try {
      MessageDigest md = MessageDigest.getInstance("SHA1");
      byte[] publicKey = md.digest(c.getEncoded());
      hexString = byte2HexFormatted(publicKey);
    } catch (NoSuchAlgorithmException e1) {
      e1.printStackTrace();
    } catch (CertificateEncodingException e) {
      e.printStackTrace();
    }
    return hexString;
  }

  private void destroy() {
    if (locationManager != null) {
      locationManager.destroy();
    }
  }

  private void removeLocationUpdates() {
    if (locationManager != null) {
      locationManager.removeUpdates(locationListener);
    }
  }

  /**
   * The SDK must accept the key before makeInstance is called; a rejected key returns false at
   * once. Success also requires makeInstance to return a manager.
   */
  private boolean setupLocation(String apiKey, boolean enableSR) {
    if (!QHLocationManager.init(context, apiKey)) {
      return false;
    }
    // 初始化定位
    locationManager = QHLocationManager.makeInstance(context);
    if (enableSR) {
      // Starts SR with default options; Dart can later call requestSRUpdates to restart it with
      // its own flags and register srListener.
      startSRService();
    }
    return locationManager != null;

  }

  // 连续定位
  private void requestLocationUpdates(QHLocationClientOption clientOption) {
    if (locationManager != null) {
      // Callbacks run on the main looper, which is the thread Flutter requires for
      // channel.invokeMethod.
      locationManager.requestLocationUpdates(clientOption, locationListener, Looper.getMainLooper());
    }
  }

  // 一次性定位
  private void requestOnceLocation(QHLocationClientOption clientOption){
    if (locationManager!=null){
      locationManager.requestOnceLocation(clientOption, locationListener,Looper.getMainLooper());
    }
  }

  // 启动服务
  private void startSRService() {
    if (locationManager != null) {
      QHSRClientOption option = new QHSRClientOption();
      locationManager.startSRService(option);
    }
  }

  private void requestSRUpdates(QHSRClientOption option) {
    if (locationManager != null) {
      // The service is started with the given options before the listener is registered;
      // removeSRUpdates undoes these two steps in reverse order.
      locationManager.startSRService(option);
      locationManager.requestSRUpdates(srListener);
    }
  }

  private void removeSRUpdates() {
    if (locationManager != null) {
      locationManager.removeSRUpdates(srListener);
      locationManager.stopSRService();
    }
  }

  // 请求用户常用地点
  private void requestFavoritePlaces() {
    if (locationManager != null) {
      // The call's reply carries no data; favorite places reach Dart only as
      // onReceiveFavoritePlace events from srListener.
      locationManager.queryFavoritePlaces();
    }
  }

  // 请求用户画像
  private void requestUserProfile() {
    if (locationManager != null) {
      locationManager.queryUserProfile();
    }
  }


  // Flutter hooks

  /**
   * Plugin registration.
   */
  public static void registerWith(Registrar registrar) {
    // Entry point for the older Registrar embedding; it builds its own instance and uses the same
    // channel name as onAttachedToEngine, so the Dart side works with either.
    QihuLbsLocationPlugin plugin = new QihuLbsLocationPlugin();
    plugin.context = registrar.context();
    plugin.channel = new MethodChannel(registrar.messenger(), "qmap_location_manager");
    plugin.channel.setMethodCallHandler(plugin);
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "qmap_location_manager");
    channel.setMethodCallHandler(this);
    context = flutterPluginBinding.getApplicationContext();
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Only the handler is detached; stopping updates is left to the removeLocationUpdates,
    // removeSRUpdates and destroy calls.
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    switch (call.method) {
      case "init": {
        String apiKey = call.argument("apiKey");
        // Both flags are unboxed from call.argument, so "needSR" and "privacy" must be present as
        // booleans.
        boolean enableSR = call.argument("needSR");
        boolean enablePP = call.argument("privacy");

        String sha1 = "sha1: " + getCertificateSHA1Fingerprint(context);
        // The privacy flag is applied to the SDK before setupLocation runs its init.
        QHLocationManager.enablePrivacyProtected(enablePP);

        boolean initOk = setupLocation(apiKey, enableSR);
        // Replies true only when both init and makeInstance succeed.
        result.success(initOk);
        break;
      }
      case "requestLocationUpdates":
        QHLocationClientOption clientOption = Convert.toLocationOption(call.argument("options"));
        requestLocationUpdates(clientOption);
        // This reply only confirms the request was passed on; fixes arrive later as
        // onLocationChanged events.
        result.success(null);
        break;
      case "requestOnceLocation": {
        QHLocationClientOption clientOption1 = Convert.toLocationOption(call.argument("options"));
         // Uses the same listener as continuous updates, so a one-off fix also reaches Dart as
         // onLocationChanged.
         requestOnceLocation(clientOption1);
         result.success(null);
         break;
      }
      case "removeLocationUpdates":
        removeLocationUpdates();
        result.success(null);
        break;
      case "destroy":
        destroy();
        result.success(null);
        break;
      case "requestSRUpdates":
        QHSRClientOption srOption = Convert.toSROption(call.argument("options"));
        requestSRUpdates(srOption);
        result.success(null);
        break;
      case "removeSRUpdates":
        removeSRUpdates();
        result.success(null);
        break;
      case "requestFavoritePlaces":
        requestFavoritePlaces();
        result.success(null);
        break;
      case "requestUserProfile":
        requestUserProfile();
        result.success(null);
        break;
      case "showToast": {
        String msg = call.argument("msg");
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        result.success(null);
        break;
      }
      case "setDebug": {
        boolean enable = call.argument("debug");
        QHLocationManager.setDebug(enable);
        result.success(null);
        break;
      }

      default:
        // Unknown method names get notImplemented, and the error is also logged.
        result.notImplemented();
        Log.e(TAG, "called unimplemented method");
        break;
    }
  }


  class LocationListener implements IQHLocationListener {

    @Override
    public void onReceiveLocation(QHLocation hLocation) {
      // A null hLocation still sends an event, with "loc" mapped to null.
      Map<String, Object> data = new HashMap<>(1);
      data.put("loc", Convert.QHLocationToJson(hLocation));
      channel.invokeMethod("onLocationChanged", data);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
      // Only the provider and status are forwarded; the Bundle is not passed on.
      Map<String, Object> data = new HashMap<>(3);
      data.put("provider", s);
      data.put("status", i);
      channel.invokeMethod("onStatusChanged", data);
    }

    @Override
    public void onLocationError(int code) {
      Map<String, Object> data = new HashMap<>(1);
      data.put("code", code);
      channel.invokeMethod("onLocationError", data);
    }
  }


  class SRListener implements QHLocationManager.IQHSRListener {

    @Override
    public void onReceiveCurrentPlaceType(int i) {
    }

    @Override
    public void onReceiveFavaritePlace(QFavoritePlace[] qFavoritePlaces, boolean b) {
      // A null or empty array sends no event at all rather than an empty list, and the boolean
      // argument is not used.
      if (qFavoritePlaces != null && qFavoritePlaces.length > 0) {
        Map<String, Object> data = new HashMap<>(1);
        List<Object> jsonPlaces = new ArrayList<>();
        for (QFavoritePlace place : qFavoritePlaces) {
          jsonPlaces.add(Convert.QFavoritePlaceToJson(place));
        }
        data.put("places", jsonPlaces);
        channel.invokeMethod("onReceiveFavoritePlace", data);
      }
    }

    @Override
    public void onReceiveUserProfile(QUserProfile qUserProfile) {
      if (qUserProfile != null) {
        String s = "profile: " + qUserProfile.getGender().type;
      }
    }

    @Override
    public void onReceiveUserPlace(QUserPlace qUserPlace) {
      String typeName = "onUserPlaceChanged: " + qUserPlace.getAddress();
      Map<String, Object> data = new HashMap<>(1);
      // The place is converted together with its nested location, which is null when the place
      // carries no Location.
      data.put("place", Convert.QUserPlaceToJson(qUserPlace));
      channel.invokeMethod("onUserPlaceChanged", data);
    }

    @Override
    public void onReceiveSteps(long steps){
      Map<String, Object> data = new HashMap<>(1);
      // Forwarded as a long under "steps" in an onStepsUpdate event.
      data.put("steps", steps);
      channel.invokeMethod("onStepsUpdate", data);
    }

    @Override
    public void onReceiveActivity(QMotionActivity qMotionActivity){
      String msg = "onActivityChanged: " + qMotionActivity.getActivityName();
      Map<String, Object> data = new HashMap<>(1);
      // Sent under "motion" as an onActivityChanged event, with the activity's location nested
      // inside.
      data.put("motion", Convert.QMotionActivityToJson(qMotionActivity));
      channel.invokeMethod("onActivityChanged", data);
    }

    @Override
    public void onReceiveUpdateDebug(QMotionActivity[] qMotionActivities) {
      if (qMotionActivities != null && qMotionActivities.length > 0) {
        qMotionActivities[0].getActivityName();
      }
    }
  }
}
