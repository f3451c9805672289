/*
 * Extends the platform Location with a source type code, satellite count, reverse-geocoded
 * address, coordinate type string, indoor positioning data and three activity-related fields.
 * Address getters delegate to the held LocAddress and guard against it being absent. The copy
 * constructor and set() carry every extra field across after the base Location values.
 * updateTimestamps() is the package-level hook that stamps a location with the current wall-clock
 * time and, where the platform allows, an elapsed-realtime value.
 */
package com.norbelix.mobile.lbs.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.norbelix.mobile.lbs.location.indoor.IndoorLocInfo;
import com.norbelix.mobile.lbs.location.indoor.IndoorScene;
import com.norbelix.mobile.lbs.location.support.DebugLog;

import java.io.Serializable;
import java.util.List;

public final class QHLocation extends Location implements Serializable {

    /**
     * Static and mutable, so a change here is seen by every instance through getErrorIndoor().
     */
    public static int errorIndoor = 1000;
    private static final long serialVersionUID = -5602154974824949809L;

    /**
     * Codes stored in type; setType() accepts any int, so a value outside 0 to 8 is kept as is and
     * matches none of them.
     */
    public static final int eLocation_Type_None = 0;
    public static final int eLocation_Type_Gps = 1;
    public static final int eLocation_Type_Wifi = 2;
    public static final int eLocation_Type_Hybrid = 3;
    public static final int eLocation_Type_Cell = 4;
    public static final int eLocation_Type_Other = 5;
    public static final int eLocation_Type_Offline = 6;
    public static final int eLocation_Type_BaseStation = 7;
    public static final int eLocation_Type_IP = 8;

    private int type = eLocation_Type_None;
    private int satellites;
    private LocAddress address;
    private String coorType = "";
    private IndoorLocInfo indoorLocInfo;// 室内定位结果
    private List indoorPoiInfoList;// 室内poi信息列表
    private IndoorScene indoorScene;// 场景信息
    private String srActivity = "";
    private String srUserPlace = "";// 用户地点
    private long srStepsnum = 0;// 步数

    /**
     * Base values come from the Location copy constructor; the LocAddress, indoor objects and POI
     * list are then shared with the source by reference, so mutating them through one instance
     * affects the other.
     */
    public QHLocation(QHLocation location) {
        super(location); // 复制Location的值
        type = location.type;
        satellites = location.satellites;
        address = location.address;
        coorType = location.coorType;
        indoorLocInfo = location.indoorLocInfo;
        indoorPoiInfoList = location.indoorPoiInfoList;
        indoorScene = location.indoorScene;
        srActivity = location.srActivity;
        srUserPlace = location.srUserPlace;
        srStepsnum = location.srStepsnum;
    }

    /**
     * Only the provider is set; extras keep their defaults, with type 0, no address, and empty
     * strings for coorType and the activity fields.
     */
    public QHLocation(String provider) {
        super(provider);
    }

    /**
     * Wraps Location.distanceBetween, which writes the distance in metres into results[0]; the
     * float is widened to double on return.
     */
    public static double getDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        float results[] = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results);
        return results[0];
    }

    /**
     * 更新Location时的定位时间
     */
    final void updateTimestamps() {
        // Wall-clock time is set first so it stays in place even if the elapsed-time step below
        // fails.
        setTime(System.currentTimeMillis());
        // setElapsedRealtimeNanos exists only from API 17, so older platforms get the wall-clock
        // time alone.
        if (Build.VERSION.SDK_INT >= 17)// 4.2系统初始化时间
        {
            try {
                setElapsedRealtimeNanos(DebugLog.elapsedRealtimeNanos());
            } catch (Throwable e) {
                // Any Throwable is printed and swallowed; the caller still gets a location whose
                // wall-clock time was updated.
                e.printStackTrace();
            }
        }
    }

    public final String getAdcode() {
        if (null == address) {
            return null;
        }
        return address.getAdcode();
    }

    /**
     * The other address getters return null when no address is held; this one returns an empty
     * string instead.
     */
    public final String getAddrStr() {
        if (null == address) {
            return "";
        }
        return address.getAddrDesc();
    }

    public final LocAddress getAddress() {
        return address;
    }

    public final String getCity() {
        if (null == address) {
            return null;
        }
        return address.getCity();
    }

    public final String getCoorType() {
        return coorType;
    }

    public final String getDistrict() {
        if (null == address) {
            return null;
        }
        return address.getDistrict();
    }

    /**
     * Instance getter for the shared static value, so every instance reports the same number.
     */
    public final int getErrorIndoor() {
        return errorIndoor;
    }

    public final IndoorLocInfo getIndoorLocInfo() {
        return indoorLocInfo;
    }

    public final List getIndoorPoiInfoList() {
        return indoorPoiInfoList;
    }

    public final IndoorScene getIndoorScene() {
        return indoorScene;
    }

    public final String getProvince() {
        if (null == address) {
            return null;
        }
        return address.getProvince();
    }

    public final String getSRActivity() {
        return srActivity;
    }

    public final long getSRStepsnum() {
        return srStepsnum;
    }

    public final String getSRUserPlace() {
        return srUserPlace;
    }

    public final int getSatellites() {
        return satellites;
    }

    public final String getShortAddr() {
        if (null == address) {
            return null;
        }
        return address.getShortAddr();
    }

    public final String getStreet() {
        if (null == address) {
            return null;
        }
        return address.getStreet();
    }

    public final String getStreetNumber() {
        if (null == address) {
            return null;
        }
        return address.getStreetNumber();
    }

    public final int getType() {
        return type;
    }

    public final boolean hasAddress() {
        return null != address;
    }

    /**
     * Needs both the indoor result and the POI list; indoorScene is not checked, so a location
     * holding only a scene reports false.
     */
    public final boolean hasIndoorInfo() {
        return indoorLocInfo != null && indoorPoiInfoList != null;
    }

    /**
     * Both checks must pass: a location tagged with the GPS type but carrying another provider
     * string returns false, as does a gps-provider location with any other type code.
     */
    public final boolean isGps() {
        return getType() == eLocation_Type_Gps && LocationManager.GPS_PROVIDER.equals(getProvider());
    }

    public final void set(QHLocation location) {
        // Base Location values are copied first, then the extra fields, which again share the
        // referenced objects with the source.
        super.set(location);
        this.type = location.type;
        this.satellites = location.satellites;
        this.address = location.address;
        this.coorType = location.coorType;
        this.indoorLocInfo = location.indoorLocInfo;
        this.indoorPoiInfoList = location.indoorPoiInfoList;
        this.indoorScene = location.indoorScene;
        this.srActivity = location.srActivity;
        this.srUserPlace = location.srUserPlace;
        this.srStepsnum = location.srStepsnum;
    }

    public final void setAddress(LocAddress address) {
        this.address = address;
    }

    public final void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public final void setIndoorLocInfo(IndoorLocInfo indoorLocInfo) {
        this.indoorLocInfo = indoorLocInfo;
    }

    public final void setIndoorPoiInfoList(List indoorPoiInfoList) {
        this.indoorPoiInfoList = indoorPoiInfoList;
    }

    public final void setIndoorScene(IndoorScene indoorScene) {
        this.indoorScene = indoorScene;
    }

    public final void setSRActivity(String srActivity) {
        this.srActivity = srActivity;
    }

    public final void setSRStepsnum(long srStepsnum) {
        this.srStepsnum = srStepsnum;
    }

    public final void setSRUserPlace(String srUserPlace) {
        this.srUserPlace = srUserPlace;
    }

    public final void setSatellites(int satellites) {
        this.satellites = satellites;
    }

    public final void setType(int type) {
        this.type = type;
    }

    @Override public final String toString() {
        StringBuilder b = new StringBuilder();
        // Prints only base Location data and the type code; address, satellites, indoor data and
        // coorType are left out.
        b.append('(').append(super.toString()).append(')');
        b.append(": ");
        b.append("speed=").append(getSpeed());
        b.append(",accuracy=").append(getAccuracy());
        b.append(",lat=").append(getLatitude()).append(",lng=").append(getLongitude());
        b.append(",type=").append(getType());
        b.append(",time=").append(getTime());
        return b.toString();
    }

}
