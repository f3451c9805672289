/*
 * Converts a single point between the WGS84, GCJ02 and BD09LL coordinate types. A caller stores
 * the point with coord(), picks the source with from() and the target with setCoordType(), then
 * calls convert(), which dispatches on the pair to private conversion steps. The WGS84 to GCJ02
 * step adds an offset built from transformLat and transformLon, but only inside a fixed
 * latitude/longitude box. The GCJ02 to BD09LL step and its reverse apply fixed shifts plus small
 * polar perturbations. BD09LL and WGS84 are never converted directly; each passes through GCJ02
 * first.
 */
package com.norbelix.mobile.lbs.location;

public class CoordConverter {
    // value: gcj02,wgs84,bd09ll
    private CoordType sourceType = CoordType.GCJ02;
    /**
     * Source and target both default to GCJ02, so convert() returns the stored point unchanged
     * until one is changed; a null source makes the switch in convert() throw
     * NullPointerException.
     */
    private CoordType targetType = CoordType.GCJ02;

    private LatLng latLng;

    /**
     * Raw latitude offset for wgs84ToGcj02, with x as longitude minus 105 and y as latitude minus
     * 35: a low-order polynomial in x and y plus three sine groups, each scaled by 2/3; the first
     * group depends on x, the other two on y.
     */
    private static double transformLat(double x, double y) {
        double ret = (-100.0) + (2.0 * x) + (3.0 * y) + (0.2 * y * y) + (0.1 * x * y) + (0.2 * Math.sqrt(Math.abs(x)));
        ret += ((20.0 * Math.sin(6.0 * x * 3.14159265358)) + (20.0 * Math.sin(2.0 * x * 3.14159265358))) * 2.0 / 3.0;
        ret += ((20.0 * Math.sin(y * 3.14159265358)) + (40.0 * Math.sin((y / 3.0) * 3.14159265358))) * 2.0 / 3.0;
        ret += ((160.0 * Math.sin((y / 12.0) * 3.14159265358)) + (320 * Math.sin((y * 3.14159265358) / 30.0))) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Treats the stored point as BD09LL; convert() uses it for both BD09LL targets.
     */
    private LatLng toGcj02(LatLng latLng) {
        return bd09ToGcj02(latLng.latitude, latLng.longitude);
    }

    /**
     * Longitude counterpart of transformLat with the same x and y; the polynomial starts at 300
     * instead of -100, and the last two sine groups depend on x rather than y.
     */
    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + (2.0 * y) + (0.1 * x * x) + (0.1 * x * y) + (0.1 * Math.sqrt(Math.abs(x)));
        ret += ((20.0 * Math.sin(6.0 * x * 3.14159265358)) + (20.0 * Math.sin(2.0 * x * 3.14159265358))) * 2.0 / 3.0;
        ret += ((20.0 * Math.sin(x * 3.14159265358)) + (40.0 * Math.sin((x / 3.0) * 3.14159265358))) * 2.0 / 3.0;
        ret += ((150.0 * Math.sin((x / 12.0) * 3.14159265358)) + (300.0 * Math.sin((x / 30.0) * 3.14159265358))) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Strict comparisons, so the edges count as inside. Example: latitude 40, longitude 116 is
     * inside and gets shifted; longitude 2.35 is outside and is returned as is.
     */
    private static boolean outOfChina(double latitude, double longitude) {
        if (longitude < 72.004 || longitude > 137.8347)
            return true;
        if (latitude < 0.8293 || latitude > 55.8271)
            return true;
        return false;
    }

    private LatLng wgs84ToGcj02(double latitude, double longitude) {
        LatLng mars_point = new LatLng();
        // Outside the box the point is copied into a new LatLng with no shift.
        if (outOfChina(latitude, longitude)) {
            mars_point.latitude = latitude;
            mars_point.longitude = longitude;
        } else {
            double dLng = transformLon(longitude - 105.0, latitude - 35.0);
            double dLat = transformLat(longitude - 105.0, latitude - 35.0);
            double radLat = latitude / 180.0 * 3.14159265358;
            double magic = Math.sin(radLat);
            // magic is 1 minus a constant times sin squared of latitude; it and its square root
            // feed both rescaling lines.
            magic = 1 - 0.00669342162296594323 * magic * magic;
            double sqrtmagic = Math.sqrt(magic);
            // The divisor is proportional to cos(latitude), so the same raw offset gives a larger
            // longitude shift nearer the poles.
            dLng = (dLng * 180.0) / (6378245.0 / sqrtmagic * Math.cos(radLat) * 3.14159265358);
            dLat = (dLat * 180.0) / ((6378245.0 * (1 - 0.00669342162296594323)) / (magic * sqrtmagic) * 3.14159265358);
            mars_point.longitude = longitude + dLng;
            mars_point.latitude = latitude + dLat;
        }
        return mars_point;
    }

    /**
     * GCJ02转WGS84
     */
    private LatLng gcj02ToWgs84(double lat, double lon) {
        // One-step inverse: takes the forward offset at the given GCJ02 point and subtracts it,
        // assuming the offset barely changes between that point and the WGS84 point sought.
        // Outside the box the offset is zero, so the input comes back unchanged.
        LatLng gps = wgs84ToGcj02(lat, lon);
        double dlat = gps.latitude - lat;
        double dlon = gps.longitude - lon;
        LatLng wgs = new LatLng();
        wgs.latitude = lat - dlat;
        wgs.longitude = lon - dlon;
        return wgs;
    }

    /**
     * Removes the fixed 0.0065 longitude and 0.006 latitude shifts, goes to polar radius z and
     * angle theta, subtracts the small perturbations, then converts back. No bounding box check
     * applies here.
     */
    private static LatLng bd09ToGcj02(double bd_lat, double bd_lon) {
        LatLng gcj02LatLng = new LatLng();
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 3.14159265358 * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 3.14159265358 * 3000.0 / 180.0);
        gcj02LatLng.longitude = z * Math.cos(theta);
        gcj02LatLng.latitude = z * Math.sin(theta);
        return gcj02LatLng;
    }

    /**
     * Mirror of bd09ToGcj02: perturbs the radius by a latitude-driven sine and the angle by a
     * longitude-driven cosine, then adds the fixed shifts.
     */
    private static LatLng gcj02ToBd09(double gg_lat, double gg_lon) {
        LatLng bdLatLng = new LatLng();
        double z = Math.sqrt(gg_lon * gg_lon + gg_lat * gg_lat) + 0.00002 * Math.sin(gg_lat * 3.14159265358 * 3000.0 / 180.0);
        double theta = Math.atan2(gg_lat, gg_lon) + 0.000003 * Math.cos(gg_lon * 3.14159265358 * 3000.0 / 180.0);
        bdLatLng.longitude = z * Math.cos(theta) + 0.0065;
        bdLatLng.latitude = z * Math.sin(theta) + 0.006;
        return bdLatLng;
    }

    /**
     * 坐标转换，调用此方法前，要先设置好源、目标坐标类型，否则将给定默认值GCJ02。
     * 注意：BD09、WGS84之间经过了GCJ02间接转换
     */
    public LatLng convert() {
        // For an identical source and target, or any pair the switch leaves unhandled, the stored
        // instance itself is returned, not a copy.
        LatLng response = latLng;
        if (latLng == null)
            return null;
        switch (sourceType) {
            case WGS84:
                if (targetType == CoordType.GCJ02)
                    response = wgs84ToGcj02(latLng.latitude, latLng.longitude);
                else if (targetType == CoordType.BD09LL) {
                    response = wgs84ToGcj02(latLng.latitude, latLng.longitude);
                    response = gcj02ToBd09(response.latitude, response.longitude);
                }
                break;
            case GCJ02:
                if (targetType == CoordType.WGS84) {
                    response = gcj02ToWgs84(latLng.latitude, latLng.longitude);
                } else if (targetType == CoordType.BD09LL)
                    response = gcj02ToBd09(latLng.latitude, latLng.longitude);
                break;
            case BD09LL:
                if (targetType == CoordType.WGS84) {
                    // BD09LL to WGS84 chains through GCJ02, so the result carries the
                    // approximation of gcj02ToWgs84.
                    response = toGcj02(latLng);
                    response = gcj02ToWgs84(response.latitude, response.longitude);
                } else if (targetType == CoordType.GCJ02)
                    response = toGcj02(latLng);
                break;
        }
        return response;
    }

    public void coord(LatLng latLng) {
        this.latLng = latLng;
    }

    /**
     * Returns the target type set by setCoordType(), not the source.
     */
    public CoordType getCoordType() {
        return targetType;
    }

    /**
     * Returns this so coord() or setCoordType() can follow on the same object.
     */
    public CoordConverter from(CoordType sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    public void setCoordType(CoordType coordType) {
        this.targetType = coordType;
    }

    public enum CoordType {
        // 国际标准坐标（全球卫星定位系统），国际地图提供商所使用的坐标类型
        WGS84,
        // 中国国测局坐标，又称为“火星坐标”，
        GCJ02,
        // 百度坐标
        BD09LL
    }

    /**
     * Mutable holder in degrees with public fields and no range checks; the no-argument
     * constructor leaves both at 0.
     */
    public static class LatLng {
        public double latitude;
        public double longitude;

        public LatLng() {
        }

        public LatLng(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
