/*
 * Serializable record of one point of interest, held in public fields. makePoi fills the full
 * detail set, including shape and navigation point, while makeName fills only identity,
 * coordinates, admin code and district, leaving the other fields at their Java defaults.
 */
package com.norbelix.mobile.lbs.geocoder;

import java.io.Serializable;
import java.util.Arrays;

public class PoiInfo implements Serializable {
    /**
     * Fixed value, so serialized instances stay readable across compatible class changes; changing
     * it makes older serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 1868003987154138573L;

    public String name;
    public String pid;
    public double x;
    public double y;

    public String address;
    public int adminCode;//行政区划代码
    public int cityCode;
    public String telephone;
    public String type;

    public double[] shape;

    public double naviPointX;
    public double naviPointY;

    // 行政区名字
    public String district;
    public double distance;

    @Override
    public String toString() {
        return "PoiInfo [pid=" + pid + ", name=" + name + ", x=" + x + ", y=" + y + ", address=" + address + ", adminCode=" + adminCode + ", cityCode=" + cityCode
                + ", telephone=" + telephone + ", type=" + type + ", shape=" + Arrays.toString(shape) + ", naviPointX=" + naviPointX + ", naviPointY=" + naviPointY +
                ", district=" + district + ", distance=" + distance + "]";
    }

    /**
     * <pre>   0: 无pid
     *        1: 有pid和坐标
     *        2: 有pid但坐标为0</pre>
     */
    int getSuggestType() {
        // Example: a non-empty pid at (0, 0) gives 2, at (116.4, 0) gives 1 because both
        // coordinates must be zero, and a null or empty pid gives 0 whatever the coordinates.
        if (pid != null && pid.length() > 0) {
            if (x == 0 && y == 0) {
                return 2;
            }
            return 1;
        }

        return 0;
    }

    public static PoiInfo makePoi(String pid, String name, double x, double y, String address, int adminCode, int cityCode,
                                  String telephone, String type, double[] shape, double naviPointX, double naviPointY) {
        PoiInfo info = new PoiInfo();
        info.name = name;
        info.x = x;
        info.y = y;
        info.pid = pid;
        info.address = address;
        info.adminCode = adminCode;
        info.cityCode = cityCode;
        info.telephone = telephone;
        info.type = type;
        info.shape = shape;
        info.naviPointX = naviPointX;
        info.naviPointY = naviPointY;
        return info;
    }

    /**
     * distance, telephone, type and shape stay unset here, so callers must not expect them on name
     * entries.
     */
    public static PoiInfo makeName(String pid, String name, double x, double y, int adminCode, String district) {
        PoiInfo info = new PoiInfo();
        info.name = name;
        info.pid = pid;
        info.x = x;
        info.y = y;
        info.adminCode = adminCode;
        info.district = district;
        return info;
    }


}
