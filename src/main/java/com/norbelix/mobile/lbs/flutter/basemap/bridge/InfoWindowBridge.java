/*
 * Shows and removes custom info windows on the native map for Flutter. handlerMethodCall takes the
 * Context from the native MapView and dispatches three method names. The first builds a detailed
 * trip window from an InfoWindowItem and shows it with showInfoWindow. The second adds a small
 * label window with addInfoWindow and returns its ID to Dart, and the third removes a window by
 * that ID. Each window's View is inflated from a layout resource, and the image variant fills its
 * picture on a background thread that posts the result back to the view.
 */
package com.norbelix.mobile.lbs.flutter.basemap.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.norbelix.mobile.lbs.flutter.basemap.Convert;
import com.norbelix.mobile.lbs.flutter.basemap.view.QihuLbsBaseMapView;
import com.norbelix.mobile.lbs.flutter.qihu_lbs_basemap.R;
import com.norbelix.mobile.lbs.map.BitmapDescriptor;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.InfoWindow;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.model.LatLng;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class InfoWindowBridge implements BaseBridge {
  /**
   *@Method: addInfoWindowImpl
   *@param: Map<String, Object> argus
   *@Description: 地图界面自定义infoWidow实现
   */
  private int addInfoWindowImpl(MapView mapView, Map<String, Object> argus, Context context) {
    // Only a null map is rejected here, with -1; fromJson copies the remaining keys into an
    // InfoWindowItem.
    if (argus == null)
      return ERROR_CODE_ARGU_NULL;
    InfoWindowItem item = new InfoWindowItem();
    item.fromJson(argus);
    LatLng latLng = item.latlng;
    // Offsets are dp values scaled to pixels, so at density 2.0 the values -150 and -210 become
    // -300 and -420.
    float density = context.getResources().getDisplayMetrics().density;
    int xOffset = (int) (-150 * density);
    int yOffset = (int) (-210 * density);
    final View infowindow = getInfoWindowView(context, item);
    InfoWindow infoWindow = new InfoWindow(infowindow, latLng, xOffset, yOffset);
    // Unlike addMapAboveInfoWindow, this path returns 0, the RIGHT_CODE value, rather than an ID
    // from the map.
    mapView.getMap().showInfoWindow(infoWindow);
    return 0;
  }

  /**
   *@Method: addMapAboveInfoWindowImpl
   *@param: Map<String, Object> argus
   *@Description: 地图界面展示自定义图片icon实现
   */
  private int addMapAboveInfoWindowImpl(MapView mapView, Map<String, Object> argus, Context context) {
    if (argus == null)
      return ERROR_CODE_ARGU_NULL;
    // lat, lng and name are required, or -2 is returned. index and imageUrl are optional, and
    // imageUrl defaults to an empty string.
    if(!argus.containsKey("lat")
            || !argus.containsKey("lng")
            || !argus.containsKey("name"))
      return ERROR_CODE_ARGU_LOSE;
    double lat = Convert.toDouble(argus.get("lat"));
    double lng = Convert.toDouble(argus.get("lng"));
    String in = Convert.toString(argus.get("index"));
    String name = Convert.toString(argus.get("name"));
    String imageUrl = "";
    if(argus.containsKey("imageUrl"))
      imageUrl = Convert.toString(argus.get("imageUrl"));
    // A URL of two or more characters selects the picture layout; an empty or single-character
    // value falls back to the text-only label.
    if(imageUrl.length() > 1) {
      //展示infoWidow带图片的icon
      final View infowindow = getMapAboveInfoWindowView(context, name ,imageUrl);
      LatLng latLng = new LatLng(lat, lng);
      float density = context.getResources().getDisplayMetrics().density;
      int contentWidth = (name.length() * 12 + 32 + 6) / 2;
      // At density 3.0 this branch offsets by -48 and -144 pixels, while the text-only branch
      // below uses -40 dp vertically, which is -120 pixels at that density.
      int xOffset = (int) (-16 * density);
      int yOffset = (int) (-48 * density);
      InfoWindow infoWindow = new InfoWindow(infowindow, latLng, xOffset, yOffset);
      // Returns the map's ID for this window; the caller answers Dart with it either way.
      return mapView.getMap().addInfoWindow(infoWindow);
    }
    else {
      //展示纯poi名称
      LatLng latLng = new LatLng(lat, lng);
      float density = context.getResources().getDisplayMetrics().density;
      int contentWidth = (int) name.length() * 12 / 2;
      int xOffset = (int) (-16 * density);
      int yOffset = (int) (-40 * density);
      final View infowindow = getMapAboveInfoWindowView(context, name);
      InfoWindow infoWindow = new InfoWindow(infowindow, latLng, xOffset, yOffset);
      return mapView.getMap().addInfoWindow(infoWindow);
    }
  }

  /**
   *@Method: getMapAboveInfoWindowView
   *@param: String name
   *@Description: 获取地图上方的infoWidow信息展示界面（仅展示name、纯文本）
   */
  View getMapAboveInfoWindowView(Context context, String name) {
    // The view is inflated with no parent, so the root's XML layout parameters are not applied; it
    // is handed to the map through an InfoWindow instead.
    LayoutInflater inflater = LayoutInflater.from(context);
    //实例化infoWidow
    View popupInfoWindow = inflater.inflate(
            R.layout.detail_map_info, null);
    TextView tv_poiName = popupInfoWindow.findViewById(R.id.tv_poiName);
    tv_poiName.setText(name);
    return popupInfoWindow;
  }

  /**
   *@Method: getMapAboveInfoWindowView
   *@param: String name, String imageUrl
   *@Description: 获取地图上方的infoWidow信息展示界面（带poi图片，先显示占位图，再异步加载网络图片）
   */
  View getMapAboveInfoWindowView(Context context, String name, final String imageUrl) {
    LayoutInflater inflater = LayoutInflater.from(context);
    //实例化infoWidow
    View popupInfoWindow = inflater.inflate(
            R.layout.detail_map_info_image, null);
    TextView tv_poiName = popupInfoWindow.findViewById(R.id.tv_poiName);
    tv_poiName.setText(name);
    // A placeholder loaded from the Flutter asset path is shown first, with 8-pixel rounded
    // corners, so the label has an image before the download finishes.
    BitmapDescriptor bitmapDescriptorImg = BitmapDescriptorFactory.fromAsset("flutter_assets/resources/images/find_empty_img.png");
    final ImageView iv_poiImage = popupInfoWindow.findViewById(R.id.iv_poiImage);
    RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmapDescriptorImg.getBitmap());
    roundedDrawable.setCornerRadius(8.0f);
    iv_poiImage.setImageDrawable(roundedDrawable);
    // The download runs on a new thread because HttpURLConnection blocks and must stay off the UI
    // thread. Each call starts its own thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        final Bitmap bitmap = getURLimage(imageUrl);
        final RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        roundedDrawable.setCornerRadius(8.0f);
        // If the download fails, the bitmap is null and the placeholder stays. post moves the
        // drawable swap onto the UI thread, which owns the view.
        if (bitmap != null && iv_poiImage != null) {
          iv_poiImage.post(new Runnable() {
            @Override
            public void run() {
              iv_poiImage.setImageDrawable(roundedDrawable);
            }
          });
        }
      }
    }).start();
    return popupInfoWindow;
  }

  /**
   *@Method: getInfoWindowView
   *@param: InfoWindowItem item
   *@Description: 获取当前选中的infoWidow信息展示界面
   */
  View getInfoWindowView(Context context, InfoWindowItem item) {
    LayoutInflater inflater = LayoutInflater.from(context);
    //实例化infoWidow
    View popupInfoWindow = inflater.inflate(
                            R.layout.map_info_window, null);
    // The click toggles item.isChoosed and flips the label text. The lookup goes through the
    // clicked view v, so iv_isChoosed must be a descendant of ll_add_trip.
    popupInfoWindow.findViewById(R.id.ll_add_trip).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(!item.isChoosed) {
          item.isChoosed = true;
          TextView tv_isChoosed = v.findViewById(R.id.iv_isChoosed);
          tv_isChoosed.setText("取消行程");
        } else {
          item.isChoosed = false;
          TextView tv_isChoosed = v.findViewById(R.id.iv_isChoosed);
          tv_isChoosed.setText("加入行程");
        }
      }
    });
    TextView tv_poiName = popupInfoWindow.findViewById(R.id.tv_poiName);
    tv_poiName.setText(item.name);
    // Rating and price are set only when they are above zero; otherwise those labels keep whatever
    // text the layout gives them.
    if(item.avg_rating > 0) {
      TextView tv_poiRate = popupInfoWindow.findViewById(R.id.tv_poiRate);
      tv_poiRate.setText("评分：" + item.avg_rating);
    }
    if(item.avg_price > 0) {
      TextView iv_poiPrice = popupInfoWindow.findViewById(R.id.iv_poiPrice);
      iv_poiPrice.setText("人均：" + item.avg_price);
    }
    // Sets the initial label from the flag passed by Dart, using the same two texts the click
    // listener toggles between.
    if(!item.isChoosed) {
      TextView tv_isChoosed = popupInfoWindow.findViewById(R.id.iv_isChoosed);
      tv_isChoosed.setText("加入行程");
    } else {
      TextView tv_isChoosed = popupInfoWindow.findViewById(R.id.iv_isChoosed);
      tv_isChoosed.setText("取消行程");
    }

    return popupInfoWindow;
  }

  /**
   * Returns null on any failure, including a connect or read timeout after 6 seconds or data that
   * cannot be decoded.
   */
  public Bitmap getURLimage(String url) {
    Bitmap bmp = null;
    HttpURLConnection conn = null;
    try {
      URL myurl = new URL(url);
      conn = (HttpURLConnection) myurl.openConnection();
      conn.setConnectTimeout(6000);
      conn.setReadTimeout(6000);
      conn.setDoInput(true);
      conn.setUseCaches(false);
      conn.connect();
      // try-with-resources closes the stream first, and finally then disconnects even when
      // connecting or decoding throws.
      try (InputStream is = conn.getInputStream()) {
        bmp = BitmapFactory.decodeStream(is);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null)
        conn.disconnect();
    }
    return bmp;
  }

  @Override
  public void handlerMethodCall(QihuLbsBaseMapView mapView, MethodCall call, MethodChannel.Result result) {
    if (mapView == null ||  mapView.getView() == null || call == null) {
      result.success(false);
      return;
    }
    MapView nativeMapView = (MapView) mapView.getView();
    // The native view's Context supplies both the LayoutInflater and the display density used for
    // the offsets.
    Context context = nativeMapView.getContext();
    switch (call.method) {
      case "InfoWindowBridge#addInfoWindow":
        result.success(addInfoWindowImpl(nativeMapView, (Map<String, Object>) call.arguments(), context));
        break;
      case "InfoWindowBridge#addMapAboveInfoWindow":
        int showInfowindowId = addMapAboveInfoWindowImpl(nativeMapView, (Map<String, Object>) call.arguments(), context);
        // Non-positive IDs, including error codes, are passed back to Dart as they are.
        result.success(showInfowindowId);
        break;
      case "InfoWindowBridge#removeInfoWindow":
        // The arguments must be a map holding an id, such as one returned by
        // addMapAboveInfoWindow; the reply is null after removal.
        int id = Convert.toInt(((Map<String, Object>) call.arguments()).get("id"));
        nativeMapView.getMap().removeInfoWindow(id);
        result.success(null);
        break;
      default:
        result.notImplemented();
        break;
    }
  }

  /**
   * 行程item
   */
  class InfoWindowItem {
    String guid;
    String name;
    String photo_url;
    int avg_price;
    double avg_rating;
    int review_count;
    LatLng latlng;
    boolean isChoosed;
    /**
     * Price starts at zero, so a missing avg_price leaves the price label unset.
     */
    InfoWindowItem() {
      avg_price = 0;
      avg_rating = 0f;
    }

    public void fromJson(Map json) {
      // pguid, name, avg_rating, latlng and isChoosed are read without a presence check, so their
      // value for a missing key depends on Convert. photo_url, avg_price and review_count keep
      // their defaults when absent.
      guid = Convert.toString(json.get("pguid"));
      name = Convert.toString(json.get("name"));
      if(json.containsKey("photo_url"))
        photo_url = Convert.toString(json.get("photo_url"));
      if(json.containsKey("avg_price"))
        avg_price = Convert.toInt(json.get("avg_price"));
      avg_rating = Convert.toDouble(json.get("avg_rating"));
      if(json.containsKey("review_count"))
        review_count = Convert.toInt(json.get("review_count"));
      latlng = Convert.JsonToLatLng(json.get("latlng"));
      isChoosed = Convert.toBoolean(json.get("isChoosed"));
    }

  }
}
