/*
 * Carries a forward geocoding outcome, a status code (GeocodeSearch sets 0 for success and 1 for
 * failure) plus the matched QHAddress, and can be sent through a Parcel. The coordinate getters
 * fall back to 0 when the address is null.
 */
package com.norbelix.mobile.lbs.geocoder;

import android.os.Parcel;
import android.os.Parcelable;

public class GeocodeResult implements Parcelable {
    public int code;
    /**
     * Starts as an empty QHAddress but can be null after reading from a Parcel, which is why the
     * getters check it.
     */
    QHAddress address = new QHAddress();

    GeocodeResult(){
    }

    /**
     * Shallow: the copy shares this address object, so changing it through one result also changes
     * it in the other.
     */
    GeocodeResult copy(){
        GeocodeResult r = new GeocodeResult();
        r.code = code;
        r.address = address;
        return r;
    }

    public double getLocationLat(){
        if ( address != null ) {
            return address.getLatitude();
        }
        return 0;
    }

    public double getLocationLng(){
        if ( address != null) {
            return address.getLongitude();
        }
        return 0;
    }
    /**
     * Creates an address first if none exists, so the setters are never called on null.
     */
    public void setLocation(double lat, double lng){
        if ( address == null ) {
            address = new QHAddress() ;
        }
        address.setLongitude(lng);
        address.setLatitude(lat);
    }

    @Override
    public String toString() {
        return "code:"+code+", "+ address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeParcelable(address,0);
    }

    protected GeocodeResult(Parcel in) {
        code  = in.readInt();
        address = in.readParcelable(QHAddress.class.getClassLoader());
    }

    public static final Parcelable.Creator<GeocodeResult> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new GeocodeResult(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new GeocodeResult[size];
        }
    };


}
