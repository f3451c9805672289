package com.norbelix.mobile.lbs.location;

import org.json.JSONObject;

/**
 * The address of a location, held as the flat JSON fields the location service sends (country,
 * province, city, district, township, village, street, street_number, adcode, aoi, addr_desc,
 * short_addr). A missing field reads as "".
 */
public final class LocAddress {
    private final JSONObject json;

    private LocAddress(JSONObject json) {
        this.json = json;
    }

    public static LocAddress parseJosn(JSONObject json) {
        return new LocAddress(json);
    }

    public JSONObject toJson() {
        return json;
    }

    public String getCountry() {
        return json.optString("country");
    }

    public String getProvince() {
        return json.optString("province");
    }

    public String getCity() {
        return json.optString("city");
    }

    public String getDistrict() {
        return json.optString("district");
    }

    public String getTownship() {
        return json.optString("township");
    }

    public String getVillage() {
        return json.optString("village");
    }

    public String getStreet() {
        return json.optString("street");
    }

    public String getStreetNumber() {
        return json.optString("street_number");
    }

    public String getAdcode() {
        return json.optString("adcode");
    }

    public String getAoi() {
        return json.optString("aoi");
    }

    public String getAddrDesc() {
        return json.optString("addr_desc");
    }

    public String getShortAddr() {
        return json.optString("short_addr");
    }
}
