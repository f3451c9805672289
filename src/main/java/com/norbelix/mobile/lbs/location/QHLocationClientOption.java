/*
 * Holds the settings of a location request: mode, network and GPS intervals, minimum distance,
 * timeouts, accuracy thresholds, feature switches, language, coordinate type and several saving
 * factors. Most setters store their value with no checks; only the two interval setters and
 * setCoorType() validate input. setInterval() and setScanSpan() feed one value through both
 * interval setters, and isIntervalSet() reports whether the network interval still holds something
 * other than the -1 unset marker.
 */
package com.norbelix.mobile.lbs.location;

import java.io.Serializable;
import java.security.InvalidParameterException;

public final class QHLocationClientOption implements Serializable {

    private static final long serialVersionUID = 483483613012903836L;

    /**
     * Marker for an unset interval or accuracy; the interval setters write it for zero or negative
     * input.
     */
    private static int unsetValue = -1;
    private LocationMode locationMode = LocationMode.Battery_Saving;
    /**
     * Both intervals are in milliseconds and start at 6000, already above the 1000 floor the
     * setters enforce.
     */
    private long netLocInterval = 6000;
    private long gpsInterval = 6000;
    private float minDistance = 5.0f;
    private long gpsTimeOut = 15000;
    private boolean accuracyEnable = false;
    /**
     * Both accuracy values start unset, and their setters store any int, including negatives.
     */
    private int customAccuracy = unsetValue;
    private int networkAccuracy = unsetValue;
    private boolean openGps = true;
    private boolean useIpLoc = false;
    private boolean offlineLocationEnable = true;
    private boolean gpsSatellitesEnable = false;
    private boolean indoorLoc = false;// 是否室内定位
    private String language = "";
    private int timeout = 6000;
    private boolean needAddress = false;
    private String coorType = null;
    /**
     * The saving factors start at 0.3 and 0.8, and at 0.6 and 0.8 for the Ble pair; their setters
     * store any float without range checks.
     */
    private float savingFactor = 0.3f;
    private float savingFactorHigh = 0.8f;

    private float savingFactorBle = 0.6f;
    private float savingFactorHighBle = 0.8f;
    private long beaconCacheTime = 60000;

    final boolean isIntervalSet() {
        // Looks only at the network interval; a GPS interval of -1 by itself does not make this
        // false.
        return netLocInterval != unsetValue;
    }

    public final boolean getAccuracyEnable() {
        return accuracyEnable;
    }

    public final long getBeaconCacheTime() {
        return beaconCacheTime;
    }

    public final String getCoorType() {
        return coorType;
    }

    public final int getCustomAccuracy() {
        return customAccuracy;
    }

    public final long getGpsInterval() {
        return gpsInterval;
    }

    public final long getGpsTimeOut() {
        return gpsTimeOut;
    }

    public final long getInterval() {
        return netLocInterval;
    }

    public final String getLanguage() {
        return language;
    }

    public final LocationMode getLocationMode() {
        return locationMode;
    }

    public final float getMinDistance() {
        return minDistance;
    }

    public final boolean getNeedAddress() {
        return needAddress;
    }

    public final int getNetworkAccuracy() {
        return networkAccuracy;
    }

    public final float getSavingFactor() {
        return savingFactor;
    }

    public final float getSavingFactorBle() {
        return savingFactorBle;
    }

    public final float getSavingFactorHigh() {
        return savingFactorHigh;
    }

    public final float getSavingFactorHighBle() {
        return savingFactorHighBle;
    }

    /**
     * Narrows the long network interval to int, so a value above Integer.MAX_VALUE would wrap.
     */
    public final int getScanSpan() {
        return (int) getInterval();
    }

    public final int getTimeout() {
        return timeout;
    }

    public final boolean getUseIpLoc() {
        return useIpLoc;
    }

    public final boolean isGpsSatellitesEnable() {
        return gpsSatellitesEnable;
    }

    public final boolean isIndoorLoc() {
        return indoorLoc;
    }

    public final boolean isOfflineLocationEnable() {
        return offlineLocationEnable;
    }

    public final boolean isOpenGps() {
        return openGps;
    }

    public final void setAccuracyEnable(boolean accuracyEnable) {
        this.accuracyEnable = accuracyEnable;
    }

    public final void setBeaconCacheTime(long cacheTimeMs) {
        this.beaconCacheTime = cacheTimeMs;
    }

    public final void setCoorType(String coorType) {
        this.coorType = coorType;
        // equals is case-sensitive, so only null, "WGS84" and "GCJ02" pass; "wgs84" or "BD09LL"
        // raise InvalidParameterException.
        if (coorType == null || coorType.equals("WGS84") || coorType.equals("GCJ02")) {
            return;
        }
        throw new InvalidParameterException("unknow coorType:" + coorType);
    }

    public final void setCustomAccuracy(int customAccuracy) {
        this.customAccuracy = customAccuracy;
    }

    /**
     * gps模式的定位间隔，最小1000，不大于0时为未设置
     *
     * @param gpsInterval 以毫秒为单位
     */
    public final void setGpsInterval(long gpsInterval) {
        // Example: 0 or -5 gives -1, 300 is raised to 1000, and 2500 is kept.
        if (gpsInterval <= 0) {
            this.gpsInterval = unsetValue;
        } else {
            this.gpsInterval = gpsInterval;
            if (this.gpsInterval < 1000) {
                this.gpsInterval = 1000;
            }
        }
    }

    public final void setGpsSatellitesEnable(boolean gpsSatellitesEnable) {
        this.gpsSatellitesEnable = gpsSatellitesEnable;
    }

    public final void setGpsTimeOut(long gpsTimeOut) {
        this.gpsTimeOut = gpsTimeOut;
    }

    public final void setIndoorLoc(boolean indoor) {
        this.indoorLoc = indoor;
    }

    /**
     * Both intervals get the same value through the same clamping: setInterval(500) leaves both at
     * 1000, and setInterval(0) leaves both unset.
     */
    public final void setInterval(long interval) {
        setNetLocInterval(interval);
        setGpsInterval(interval);
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public final void setMinDistance(float minDistance) {
        this.minDistance = minDistance;
    }

    /**
     * 是否需要地址信息
     */
    public final void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /**
     * 网络定位间隔
     *
     * @param netLocInterval 以毫秒为单位，最小1000，不大于0时为未设置
     */
    public final void setNetLocInterval(long netLocInterval) {
        // Same rule as setGpsInterval; this field is what getInterval(), getScanSpan() and
        // isIntervalSet() read.
        if (netLocInterval <= 0) {
            this.netLocInterval = unsetValue;
        } else {
            this.netLocInterval = netLocInterval;
            if (this.netLocInterval < 1000) {
                this.netLocInterval = 1000;
            }
        }
    }

    public final void setNetworkAccuracy(int networkAccuracy) {
        this.networkAccuracy = networkAccuracy;
    }

    public final void setOfflineLocationEnable(boolean offlineLocationEnable) {
        this.offlineLocationEnable = offlineLocationEnable;
    }

    public final void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public final void setSavingFactor(float savingFactor) {
        this.savingFactor = savingFactor;
    }

    public final void setSavingFactorBle(float savingFactorBle) {
        this.savingFactorBle = savingFactorBle;
    }

    public final void setSavingFactorHigh(float savingFactorHigh) {
        this.savingFactorHigh = savingFactorHigh;
    }

    public final void setSavingFactorHighBle(float savingFactorHighBle) {
        this.savingFactorHighBle = savingFactorHighBle;
    }

    /**
     * Goes through setInterval, so it changes the GPS interval too, while getScanSpan() reads back
     * only the network one.
     */
    public final void setScanSpan(int scanSpan) {
        setInterval(scanSpan);
    }

    public final void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public final void setUseIpLoc(boolean useIpLoc) {
        this.useIpLoc = useIpLoc;
    }

    @Override public final String toString() {
        // Labels netLocInterval as mInterval and openGps as mUseGps; coorType, language, accuracy
        // values, the GPS timeout and the other saving factors are not printed.
        return "QHLocationClientOption [mMode=" + locationMode + ", mInterval=" + netLocInterval + ", mMinDistance=" + minDistance + ", mUseGps=" + openGps
            + ", offlineLocationEnable=" + offlineLocationEnable + ", gpsSatellitesEnable=" + gpsSatellitesEnable + ", timeout=" + timeout + ",isNeedAddress="
            + needAddress + ",savingFactor=" + savingFactor + ",mGpsInterval=" + gpsInterval + "]";
    }

    /**
     * This class starts with Battery_Saving; the constants carry no values or behaviour of their
     * own here.
     */
    public enum LocationMode {
        Hight_Accuracy, // 高精度
        Battery_Saving, // 省电
        Device_Sensors // 传感器
    }
}
