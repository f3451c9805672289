package com.norbelix.mobile.lbs.map;

/**
 * Overlay holding the user's position. Accuracy stays at 200 until fillData supplies a
 * value, and only that method changes accuracy. fillLocation and fillDirection return this for
 * chaining.
 */
final class MyLocationMarker extends Overlay {

    private double                    latitude  = 0;
    private double                    longitude = 0;
    private float                     accuracy  = (float) 200.0;
    private float                     direction = 0;
    public  MyLocationConfiguration configuration;

    MyLocationMarker(MapCtrl ctrl) {
        configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL);
        this.mapCtrl = ctrl;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final float getDirection() {
        return direction;
    }

    public final float getAccuracy() {
        return accuracy;
    }

    /**
     * 设置当前位置
     *
     * @param lat
     *            纬度
     * @param lng
     *            经度
     * @return 当前对象
     */
    public final MyLocationMarker fillLocation(double lat, double lng) {
        latitude = lat;
        longitude = lng;
        return this;
    }

    /**
     * 更新位置
     *
     * @param data
     *            当前位置
     */
    final void fillData(MyLocationData data) {
        // data must be non-null. All four fields are replaced together.
        latitude = data.latitude;
        longitude = data.longitude;
        accuracy = data.accuracy;
        direction = data.direction;
    }

    /**
     * 方向
     *
     * @param direction
     * @return 当前对象
     */
    public final MyLocationMarker fillDirection(float direction) {
        this.direction = direction;
        return this;
    }
}
