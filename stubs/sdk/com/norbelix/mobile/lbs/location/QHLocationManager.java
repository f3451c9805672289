// Stand-in for the vendor's location SDK (QHLocationManager with its positioning and recognition
// services), which cannot be had. It takes its fixes from the platform's LocationManager: GPS when
// the options allow it, else network positioning. Each fix comes back as a QHLocation in the asked
// coordinate type (GCJ02 unless WGS84 is asked, converted by the SDK's CoordConverter) with the
// address of the area it lies in, from the stand-in's own small address book (WGS84 centres, 500 m).
// A provider that goes off or on is reported as a status change; a request while it is off gets
// the error ERROR_LOCATION_OFF. The scene-recognition service is the SceneRecognizer stand-in,
// which hears every fix the device gets (the passive provider) while it runs.
package com.norbelix.mobile.lbs.location;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;

import com.norbelix.mobile.lbs.location.support.DebugLog;
import com.norbelix.mobile.lbs.location.support.DeviceUtils;
import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.activityrecog.QUserProfile;
import com.qihoo.srautosdk.SceneRecognizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class QHLocationManager {
    /** What the scene-recognition service reports. */
    public interface IQHSRListener {
        void onReceiveCurrentPlaceType(int placeType);

        void onReceiveFavaritePlace(QFavoritePlace[] places, boolean fromCloud);

        void onReceiveUserProfile(QUserProfile profile);

        void onReceiveUserPlace(QUserPlace place);

        void onReceiveSteps(long steps);

        void onReceiveActivity(QMotionActivity activity);

        void onReceiveUpdateDebug(QMotionActivity[] activities);
    }

    /** Given to onLocationError when the provider a request needs is off. */
    public static final int ERROR_LOCATION_OFF = 1;
    private static final double AREA_RADIUS = 500;
    private static final String AREAS = "["
            + "{lat:39.9087,lon:116.3975,country:'中国',province:'北京市',city:'北京市',district:'东城区',township:'东华门街道',"
            + "street:'东长安街',street_number:'1号',adcode:'110101',aoi:'天安门广场',addr_desc:'北京市东城区东长安街1号',short_addr:'东长安街1号'},"
            + "{lat:39.9834,lon:116.3066,country:'中国',province:'北京市',city:'北京市',district:'海淀区',township:'中关村街道',"
            + "street:'中关村大街',street_number:'27号',adcode:'110108',aoi:'中关村大厦',addr_desc:'北京市海淀区中关村大街27号',short_addr:'中关村大街27号'},"
            + "{lat:39.9965,lon:116.4701,country:'中国',province:'北京市',city:'北京市',district:'朝阳区',township:'望京街道',"
            + "street:'望京街',street_number:'9号',adcode:'110105',aoi:'望京花园',addr_desc:'北京市朝阳区望京街9号',short_addr:'望京街9号'},"
            + "{lat:39.8652,lon:116.3786,country:'中国',province:'北京市',city:'北京市',district:'丰台区',township:'东铁匠营街道',"
            + "street:'永外大街',street_number:'12号',adcode:'110106',aoi:'北京南站',addr_desc:'北京市丰台区永外大街12号',short_addr:'永外大街12号'},"
            + "{lat:31.2304,lon:121.4737,country:'中国',province:'上海市',city:'上海市',district:'黄浦区',township:'南京东路街道',"
            + "street:'人民大道',street_number:'200号',adcode:'310101',aoi:'人民广场',addr_desc:'上海市黄浦区人民大道200号',short_addr:'人民大道200号'},"
            + "{lat:31.2397,lon:121.4998,country:'中国',province:'上海市',city:'上海市',district:'浦东新区',township:'陆家嘴街道',"
            + "street:'世纪大道',street_number:'100号',adcode:'310115',aoi:'陆家嘴',addr_desc:'上海市浦东新区世纪大道100号',short_addr:'世纪大道100号'}]";
    private final LocationManager system;
    private final Map<IQHLocationListener, LocationListener> updates = new HashMap<>();
    private final Map<IQHLocationListener, LocationListener> onceRequests = new HashMap<>();
    private final SceneRecognizer recognizer = new SceneRecognizer();
    private final LocationListener recognizerFixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            QHLocation fix = locate(location, "GCJ02", true);
            recognizer.onLocation(new Location(fix), fix.hasAddress() ? fix.getAddress().toJson().toString() : "");
        }
    };

    private QHLocationManager(Context context) {
        system = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** True when a key is given here or in the manifest's meta-data com.qihoo.lbs.KEY. */
    public static boolean init(Context context, String apiKey) {
        if (apiKey != null && !apiKey.isEmpty()) {
            return true;
        }
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return app.metaData != null && app.metaData.getString("com.qihoo.lbs.KEY") != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static QHLocationManager makeInstance(Context context) {
        return new QHLocationManager(context);
    }

    /** With privacy protection the SDK reads no device id. */
    public static void enablePrivacyProtected(boolean enable) {
        DeviceUtils.deviceIdDisabled = enable;
    }

    public static void setDebug(boolean debug) {
        DebugLog.setEnabled(debug);
    }

    public void requestLocationUpdates(QHLocationClientOption option, IQHLocationListener listener, Looper looper) {
        request(updates, option, listener, looper);
    }

    public void requestOnceLocation(QHLocationClientOption option, IQHLocationListener listener, Looper looper) {
        request(onceRequests, option, listener, looper);
    }

    /** A listener has one request of each kind: a new one replaces the old. */
    private void request(Map<IQHLocationListener, LocationListener> requests, QHLocationClientOption option,
            IQHLocationListener listener, Looper looper) {
        String provider = option.isOpenGps() ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        LocationListener transport = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                QHLocation fix = locate(location, option.getCoorType(), option.getNeedAddress());
                DebugLog.log("location " + fix.getLatitude() + "," + fix.getLongitude() + " " + fix.getAddrStr());
                listener.onReceiveLocation(fix);
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onStatusChanged(provider, LocationProvider.AVAILABLE, null);
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onStatusChanged(provider, LocationProvider.OUT_OF_SERVICE, null);
            }
        };
        LocationListener old = requests.put(listener, transport);
        if (old != null) {
            system.removeUpdates(old);
        }
        if (!system.isProviderEnabled(provider)) {
            listener.onLocationError(ERROR_LOCATION_OFF);
        }
        if (requests == onceRequests) {
            system.requestSingleUpdate(provider, transport, looper);
        } else {
            long interval = option.isOpenGps() ? option.getGpsInterval() : option.getInterval();
            system.requestLocationUpdates(provider, Math.max(0, interval), option.getMinDistance(), transport, looper);
        }
    }

    public void removeUpdates(IQHLocationListener listener) {
        for (LocationListener transport : new LocationListener[] {updates.remove(listener), onceRequests.remove(listener)}) {
            if (transport != null) {
                system.removeUpdates(transport);
            }
        }
    }

    public void destroy() {
        updates.values().forEach(system::removeUpdates);
        onceRequests.values().forEach(system::removeUpdates);
        updates.clear();
        onceRequests.clear();
        stopSRService();
    }

    public void startSRService(QHSRClientOption option) {
        recognizer.setOption(option);
        system.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, recognizerFixes, Looper.getMainLooper());
    }

    public void stopSRService() {
        system.removeUpdates(recognizerFixes);
    }

    public void requestSRUpdates(IQHSRListener listener) {
        recognizer.addListener(listener);
    }

    public void removeSRUpdates(IQHSRListener listener) {
        recognizer.removeListener(listener);
    }

    public void queryFavoritePlaces() {
        recognizer.queryFavoritePlaces();
    }

    public void queryUserProfile() {
        recognizer.queryUserProfile();
    }

    /** The fix as a QHLocation in coordinate type coorType (null: GCJ02), with its address if asked. */
    private static QHLocation locate(Location location, String coorType, boolean needAddress) {
        QHLocation fix = new QHLocation(location.getProvider());
        fix.set(location);
        fix.setType(LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? QHLocation.eLocation_Type_Gps
                : QHLocation.eLocation_Type_Hybrid);
        fix.setCoorType(coorType == null ? "GCJ02" : coorType);
        if (needAddress) {
            fix.setAddress(addressAt(location.getLatitude(), location.getLongitude()));
        }
        if (!"WGS84".equals(coorType)) {
            CoordConverter converter = new CoordConverter().from(CoordConverter.CoordType.WGS84);
            converter.coord(new CoordConverter.LatLng(location.getLatitude(), location.getLongitude()));
            CoordConverter.LatLng converted = converter.convert();
            fix.setLatitude(converted.latitude);
            fix.setLongitude(converted.longitude);
        }
        return fix;
    }

    /** The address of the nearest area of the address book within AREA_RADIUS, else null. */
    static LocAddress addressAt(double latitude, double longitude) {
        try {
            JSONArray areas = new JSONArray(AREAS);
            JSONObject nearest = null;
            double nearestDistance = AREA_RADIUS;
            for (int i = 0; i < areas.length(); i++) {
                JSONObject area = areas.getJSONObject(i);
                double distance = QHLocation.getDistance(latitude, longitude, area.getDouble("lat"), area.getDouble("lon"));
                if (distance < nearestDistance) {
                    nearest = area;
                    nearestDistance = distance;
                }
            }
            return nearest == null ? null : LocAddress.parseJosn(nearest);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
