/*
 * Holds a filled polygon's outline as a flat float array of longitude, latitude pairs, together
 * with fill and stroke colors. The setPoints overloads convert doubles or LatLng lists into that
 * layout, and getBound scans the pairs in Java instead of asking the native map.
 */
package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

import java.util.List;

public class Polygon extends Overlay {
	private float[] points;
	private int fillColor = 0xFFFFFFFF;
	

	private int strokeColor = 0xFF000000;
	private int strokeWidth = 0;		//线宽（像素）

	@Override
	public LatLngBounds getBound() {
		com.norbelix.mobile.lbs.model.LatLngBounds.Builder bounds = new com.norbelix.mobile.lbs.model.LatLngBounds.Builder();
		int i=0;
		// Each point takes two floats, so the count is half the array length; a trailing odd value
		// is ignored.
		int pointCnt=points.length/2;
		LatLng ggsPoint=new LatLng(0,0);
		for(i=0;i<pointCnt;i++)
		{
			ggsPoint.longitude=points[2*i];
			ggsPoint.latitude=points[2*i+1];
			bounds.include(ggsPoint);
		}
		return bounds.build();
	}

	public int getFillColor() {
		return fillColor;
	}

	public float[] getPoints() {
		return points;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	public void setPoints(float[] points) {
		this.points = points;
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	/**
	 * 设置点串<br>
	 * @param points 经纬度数组，格式为纬度在前，经度在后
	 */
	public void setPoints(double[] points){
		// Input is latitude first; the loop swaps each pair, e.g. {30.5, 120.1} becomes {120.1,
		// 30.5}, so storage stays longitude first as getBound expects. With an odd length the last
		// slot stays 0.
		float[] values =new float[points.length];
		int i=0;
		int pointCnt=points.length/2;
		for(i=0;i<pointCnt;i++){
			values[2*i+1]=(float) points[2*i];
			values[2*i] = (float) points[2*i+1];
		}
		this.points = values;
	}

	public void setPoints(List<LatLng> points){
		int size = points.size();
		// Doubles are narrowed to float here, so precision beyond float's roughly seven
		// significant digits is lost.
		float[] values =new float[size*2];
		int i=0;
		int j=0;
		for(i=0;i<size;i++) {
			LatLng latlng = points.get(i);
			values[j++]=(float)latlng.longitude;
			values[j++]=(float)latlng.latitude;
		}
		this.points = values;
	}


}
