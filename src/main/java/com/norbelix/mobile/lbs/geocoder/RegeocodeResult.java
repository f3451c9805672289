/*
 * Carries the outcome of a reverse geocode: a status code, the parsed QHAddress and an optional
 * POI list. It is written to a parcel as code, then address, then POI list, and the Parcel
 * constructor reads them back in that order.
 */
package com.norbelix.mobile.lbs.geocoder;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeResult implements Parcelable {
	/**
	 * 结构化地址信息
	 */
	private QHAddress addressDetail;

	private List<PoiInfo> pois;

	public int code;

	RegeocodeResult(){}

	public QHAddress getAddressDetail() {
		return addressDetail;
	}
	
	/**
	 * When no address is set, both coordinate getters return 0.0.
	 */
	public double getLocationLat() {
		if (addressDetail != null) {
			return addressDetail.getLatitude();
		} else {
			return 0.0d;
		}
	}
	
	public double getLocationLng() {
		if (addressDetail != null) {
			return addressDetail.getLongitude();
		} else {
			return 0.0d;
		}
	}
	
	public List<PoiInfo> getPois() {
		return pois;
	}

	/**
	 * A null argument is ignored, so this method never clears an address that is already set.
	 */
	public void setAddressDetail(QHAddress addressDetail) {
		if (addressDetail == null) {
			return;
		}
		this.addressDetail = addressDetail;
	}
	
	/**
	 * If no address is set yet, creates one with the no-arg QHAddress constructor, and so with
	 * Locale.CHINA.
	 */
	public void setLocation(double lat, double lng) {
		if (addressDetail == null) {
			addressDetail = new QHAddress();
		}
		addressDetail.setLongitude(lng);
		addressDetail.setLatitude(lat);
	}
	
	public void setPois(List<PoiInfo> pois) {
		this.pois = pois;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(code);
		parcel.writeParcelable(addressDetail, 0);
		parcel.writeList(pois);
	}

	protected RegeocodeResult(Parcel in) {
		code = in.readInt();
		addressDetail = in.readParcelable(QHAddress.class.getClassLoader());
		pois = in.readArrayList(PoiInfo.class.getClassLoader());
	}

	/**
	 * The copy shares the same address object, gets a shallow copy of the POI list, and has null
	 * instead of an empty POI list.
	 */
	@Override
	public RegeocodeResult clone() {
		RegeocodeResult result = new RegeocodeResult();
		result.addressDetail = addressDetail;
		if (pois != null && pois.size() > 0) {
			result.pois = new ArrayList<PoiInfo>(pois);
		}
		result.code = code;
		return result;
	}

	public static final Parcelable.Creator<RegeocodeResult> CREATOR = new Parcelable.Creator() {

		public final RegeocodeResult createFromParcel(Parcel parcel) {
			return new RegeocodeResult(parcel);
		}

		public final RegeocodeResult[] newArray(int i) {
			return new RegeocodeResult[i];
		}
	};
}
