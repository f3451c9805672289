/*
 * Holds the parameters of one reverse geocoding request, set through chained methods that return
 * this. like decides whether another query matches this one within a given distance.
 */
package com.norbelix.mobile.lbs.geocoder;

import android.location.Location;

public class RegeocodeQuery {
	
	double latitude;
	double longitude;
	
	int type = 1;
	int poiNum = 3;
	String coordTypeValue = "";
	boolean globalSearch = false;
	
	double cacheTolerance = 0;
	String languageValue = "";
	
	private boolean withinDistance(RegeocodeQuery query, double distance){
		double d = getDistance(query);
		return d <= distance;
	}
	
	RegeocodeQuery cacheTol(double cacheTolerance) {
		this.cacheTolerance = cacheTolerance;
		return this;
	}
	
	public RegeocodeQuery coordType(String coordType) {
		this.coordTypeValue = coordType;
		return this;
	}
	
	/**
	 * Returns the distance in meters between the two points, as computed by
	 * Location.distanceBetween.
	 */
	double getDistance(RegeocodeQuery query) {
		float results[] = new float[1];
		Location.distanceBetween(latitude, longitude, query.latitude,
				query.longitude, results);
		return results[0];
	}

	public RegeocodeQuery global(boolean global) {
		this.globalSearch = global;
		return this;
	}
	
	public RegeocodeQuery language(String language) {
		this.languageValue = language;
		return this;
	}

	/**
	 * Null-safe equality: two nulls match, and one null against a non-null does not.
	 */
	private static boolean sameString(String a, String b) {
		if ((a == b)) {
			return true;
		} else if ((a == null) || (b == null)) {
			return false;
		} else {
			return a.equals(b);
		}
	}
	
	/**
	 * Matches when the points are within maxDistance meters and type, poiNum, coordTypeValue and
	 * globalSearch are all equal; languageValue and cacheTolerance are not compared. Any exception
	 * is printed and counts as no match.
	 */
	boolean like(RegeocodeQuery query, double maxDistance) {
		try {
			return withinDistance(query, maxDistance)
					&& (type == query.type)
					&& (poiNum == query.poiNum)
					&& sameString(coordTypeValue, query.coordTypeValue)
					&& (globalSearch == query.globalSearch);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public RegeocodeQuery location(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		return this;
	}
}
