/*
 * Holds the result of one transit route query: taxi cost, start and end points, a route type
 * string and the list of QHTransitRoute options. It is a plain holder with no Parcel support.
 */
package com.norbelix.mobile.lbs.transit;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.List;

public class QHTransitRouteResult {
	//出租车花费
	private float taxiCost = 0;
	//路线起点坐标
	private LatLng start = null;
	//路线终点坐标
	private LatLng end = null;
	//路线类型
	private String type = "bus";
	// 路线列表
	private List<QHTransitRoute> routeList = null;

	public LatLng getEnd() {
		return end;
	}

	public List<QHTransitRoute> getRouteList() {
		return routeList;
	}

	public LatLng getStart() {
		return start;
	}

	public float getTaxiCost() {
		return taxiCost;
	}

	public String getType() {
		return type;
	}

	public void setEnd(LatLng end) {
		this.end = end;
	}

	public void setRouteList(List<QHTransitRoute> routeList) {
		this.routeList = routeList;
	}

	public void setStart(LatLng start) {
		this.start = start;
	}

	public void setTaxiCost(float taxiCost) {
		this.taxiCost = taxiCost;
	}

	public void setType(String type) {
		this.type = type;
	}
}
