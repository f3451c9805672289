/*
 * Converts between screen pixels and latitude and longitude by passing the owning map's native
 * handle to MapJNI, with the MapCtrl supplied by package code at construction. Both directions
 * return null for null input, and world coordinates go to the native side longitude first.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Point;

import com.norbelix.mobile.lbs.model.LatLng;

public class Projection {
	private MapCtrl mapCtrl;
	Projection(MapCtrl mapCtrl) {
		this.mapCtrl = mapCtrl;
	}
	
	/**
	 * 将地图上的坐标点转换为经纬度表示的位置。
	 * @param point   坐标点
	 * @return        经纬度表示的位置，若输入为空返回{@code null}
	 */
	public LatLng fromScreenLocation(Point point) {
		if (point == null) return null;
		return MapJNI.screenToWorld(mapCtrl.nativeHandle, point.x, point.y);
	}
	
	/**
	 * 将经纬度表示的地理位置转换为地图上的坐标点。
	 * @param latlng  经纬度位置
	 * @return        坐标点，若输入为空返回{@code null}
	 */
	public Point toScreenLocation(LatLng latlng) {
		if (latlng == null)  return null;
		// The native call fills this Point in place rather than returning one.
		Point point = new Point();
		MapJNI.worldToScreen(mapCtrl.nativeHandle, latlng.longitude, latlng.latitude, point);
		return point;
	}
}
