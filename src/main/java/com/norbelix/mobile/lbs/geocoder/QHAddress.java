/*
 * Extends android.location.Address with extra Chinese administrative fields (province, city,
 * district, township, village, street, number, adcode, level, business area) that the geocoding
 * service fills in. writeToParcel writes these extra fields after the base Address data, and
 * CREATOR reads them back in the same order after rebuilding the Address part field by field. Java
 * serialization goes through the same parcel path: writeReplace stores the marshalled parcel bytes
 * in SerialForm, and its readResolve unmarshalls them and passes them through CREATOR.
 */
package com.norbelix.mobile.lbs.geocoder;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Locale;

public class QHAddress extends Address implements Serializable {

	private static final long serialVersionUID = 9150311850558468543L;

	/**
	 * 结构化地址信息
	 */

	//地址短名称
	private String formatedAddress;

	//格式化的经纬度
	private String formatedLocation;

	/**
	 * 城市名
	 */
	private String cityName;

	/**
	 * 商圈
	 */
	private String businessAreas;
	
	/**
	 * 区县
	 */
	private String district;// 区

	/**
	 * 省
	 */
	private String province;
	
	/**
	 * 城市
	 */
	private String city;

	/**
	 * adcode
	 */
	private String adcode;
	
	/**
	 * 乡/镇
	 */
	private String township;
	
	/**
	 * 村
	 */
	private String village;
	
	/**
	 * 街道
	 */
	private String street;
	
	/**
	 * 门牌号
	 */
	private String number;
	
	/**
	 * 级别
	 */
	private String level;


	
	/**
	 * Sets the base Address locale to Locale.CHINA; RegeocodeResult.setLocation uses this
	 * constructor when it has no address yet.
	 */
	public QHAddress() {
		super(Locale.CHINA);
	}


	public String getAdcode() {
		return adcode;
	}

	public String getBusinessAreas() {
		return businessAreas;
	}

	public String getCity() {
		return city;
	}

	public String getCityName() {
		return cityName;
	}

	public String getDistrict() {
		return district;
	}

	public String getFormatedAddress() {
		return formatedAddress;
	}

	public String getFormatedLocation() {
		return formatedLocation;
	}

	public String getLevel() {
		return level;
	}

	public String getNumber() {
		return number;
	}

	public String getProvince() {
		return province;
	}

	public String getStreet() {
		return street;
	}

	public String getTownship() {
		return township;
	}

	public String getVillage() {
		return village;
	}

	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}

	public void setBusinessAreas(String businessAreas) {
		this.businessAreas = businessAreas;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setFormatedAddress(String formatedAddress) {
		this.formatedAddress = formatedAddress;
	}

	public void setFormatedLocation(String formatedLocation) {
		this.formatedLocation = formatedLocation;
	}


	public void setLevel(String level) {
		this.level = level;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setProvince(String province) {
		this.province = province;
	}


	public void setStreet(String street) {
		this.street = street;
	}

	public void setTownship(String township) {
		this.township = township;
	}

	public void setVillage(String village) {
		this.village = village;
	}



	/**
	 * Latitude and longitude are read only after hasLatitude/hasLongitude, because the Address
	 * getters throw IllegalStateException for a value that was never set; unset values print as
	 * null.
	 */
	@Override
	public String toString() {
		return "QHAddress [formatedAddress=" + formatedAddress + ", lat="
				+ (hasLatitude() ? getLatitude() : "null")+ ", lng=" + (hasLongitude() ? getLongitude() : "null")
				+ ", cityName=" + cityName + ", "
				+ "businessAreas=" + businessAreas + ", district=" + district
				+ ", province=" + province + ", city=" + city + ", adcode="
				+ adcode + ", township=" + township + ", village=" + village
				+ ", street=" + street + ", number=" + number + ", level="
				+ level + "]";
	}

	/**
	 * The geocoder calls this with the settings locale, and CREATOR calls it with the locale read
	 * back from the parcel.
	 */
	public QHAddress(Locale locale) {
		super(locale);
	}

	/**
	 * Writes the base Address first, then the thirteen extra fields in a fixed order. CREATOR
	 * reads them back in exactly this order, so a field added, removed or reordered here must
	 * change there too.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		for (String field : new String[] {formatedAddress, formatedLocation, cityName, businessAreas, district,
				province, city, adcode, township, village, street, number, level}) {
			parcel.writeString(field);
		}
	}

	/** Reads what writeToParcel writes: the Address part, then this class's fields in their order. */
	public static final Parcelable.Creator<QHAddress> CREATOR = new Parcelable.Creator<QHAddress>() {
		public QHAddress createFromParcel(Parcel in) {
			// Address.CREATOR consumes the base part of the parcel and leaves the read position at
			// the first extra field.
			Address base = Address.CREATOR.createFromParcel(in);
			QHAddress address = new QHAddress(base.getLocale());
			// getMaxAddressLineIndex is -1 when the address has no lines, so the loop then copies
			// nothing.
			for (int i = 0; i <= base.getMaxAddressLineIndex(); i++) {
				address.setAddressLine(i, base.getAddressLine(i));
			}
			address.setFeatureName(base.getFeatureName());
			address.setAdminArea(base.getAdminArea());
			address.setSubAdminArea(base.getSubAdminArea());
			address.setLocality(base.getLocality());
			address.setSubLocality(base.getSubLocality());
			address.setThoroughfare(base.getThoroughfare());
			address.setSubThoroughfare(base.getSubThoroughfare());
			address.setPremises(base.getPremises());
			address.setPostalCode(base.getPostalCode());
			address.setCountryCode(base.getCountryCode());
			address.setCountryName(base.getCountryName());
			address.setPhone(base.getPhone());
			address.setUrl(base.getUrl());
			address.setExtras(base.getExtras());
			// Latitude and longitude are copied only when present, so hasLatitude/hasLongitude
			// stay false on the new object for values that were never set.
			if (base.hasLatitude()) {
				address.setLatitude(base.getLatitude());
			}
			if (base.hasLongitude()) {
				address.setLongitude(base.getLongitude());
			}
			address.formatedAddress = in.readString();
			address.formatedLocation = in.readString();
			address.cityName = in.readString();
			address.businessAreas = in.readString();
			address.district = in.readString();
			address.province = in.readString();
			address.city = in.readString();
			address.adcode = in.readString();
			address.township = in.readString();
			address.village = in.readString();
			address.street = in.readString();
			address.number = in.readString();
			address.level = in.readString();
			return address;
		}

		public QHAddress[] newArray(int size) {
			return new QHAddress[size];
		}
	};

	/**
	 * Address, the superclass, is not Serializable and has no no-arg constructor, so a QHAddress is
	 * serialized as its parcel bytes and rebuilt from them.
	 */
	private Object writeReplace() {
		// The parcel comes from the pool and is recycled once marshall has copied its bytes out.
		Parcel parcel = Parcel.obtain();
		writeToParcel(parcel, 0);
		SerialForm form = new SerialForm(parcel.marshall());
		parcel.recycle();
		return form;
	}

	/**
	 * Holds only the marshalled byte array; this object, not a QHAddress, is what goes into the
	 * object stream.
	 */
	private static class SerialForm implements Serializable {
		private static final long serialVersionUID = 1L;
		private final byte[] bytes;

		SerialForm(byte[] bytes) {
			this.bytes = bytes;
		}

		private Object readResolve() {
			Parcel parcel = Parcel.obtain();
			parcel.unmarshall(bytes, 0, bytes.length);
			// unmarshall leaves the read position at the end of the data, so it is reset to 0
			// before CREATOR reads.
			parcel.setDataPosition(0);
			QHAddress address = CREATOR.createFromParcel(parcel);
			parcel.recycle();
			return address;
		}
	}

}
