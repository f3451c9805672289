/*
 * Fluent builder for a forward geocoding request; only the address is stored and read back.
 */
package com.norbelix.mobile.lbs.geocoder;

public class GeocodeQuery {
    String address= null;

    public GeocodeQuery city(String city) {

        return this;
    }

    public GeocodeQuery address(String address) {
        this.address = address;
        return this;
    }

    public String getAddress(){
        return address;
    }


}
