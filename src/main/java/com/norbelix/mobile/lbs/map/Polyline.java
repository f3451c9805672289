/*
 * Describes a drawn line: colors, widths, arrow and dash settings, and a flat float point array
 * stored longitude first. It starts at the line z-level rather than Overlay's default of 0, and
 * its bounds are computed in Java from the stored pairs. LineStyle gives a reusable color and
 * width pair that RouteLine's styles build on.
 */
package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

import java.util.List;

public class Polyline extends Overlay {
	/**
	 * Fields are package-private with the same defaults as this class's color and width, so
	 * package classes such as RouteLine's highlight style set them directly.
	 */
	public static class LineStyle extends OverlayStyle {
		int color = 0xFF000000;
		int width = 10;
	}
	private int color = 0xFF000000; //线条颜色
	private int width = 10;			//线宽（像素）
	/**
	 * Same layout as Polygon: even index is longitude, odd index latitude; the array passed to
	 * setPoints(float[]) is kept by reference, not copied.
	 */
	private float[] points;//点串：经度在前，纬度在后
	private int strokeColor = 0xFF000000;//中心颜色
	private int strokeWidth = 0;		//中心线宽（像素）
	/**
	 * The getter and setter docs describe true as one width for the whole line; the setter's
	 * parameter is named fixedWidth.
	 */
	private boolean autoWidth = true;	//是否指定整条线线宽
	private boolean showArrow = true;	//是否显示箭头
	private boolean dashLine = false;	//是否是虚线
	/**
	 * Dash and gap lengths default to 4 each and are stored independently of dashLine.
	 */
	private float dashLen = 4;//虚线长度
	private float gapLen = 4;//虚线空白部分长度

	public Polyline() {
		zIndex = LineZIndex;
	}
	

	@Override
	public LatLngBounds getBound() {

		com.norbelix.mobile.lbs.model.LatLngBounds.Builder bounds = new com.norbelix.mobile.lbs.model.LatLngBounds.Builder();
		int i=0;
		// Half the array length gives the pair count; one LatLng is refilled for each pair and
		// passed to the builder.
		int pointCnt=points.length/2;
		LatLng ggsPoint=new LatLng(0,0);
		for(i=0;i<pointCnt;i++)
		{
			ggsPoint.longitude=points[2*i];
			ggsPoint.latitude=points[2*i+1];
			bounds.include(ggsPoint);
		}
		LatLngBounds latlongbound = bounds.build();


		return latlongbound;
	}

	/**
	 * 获取线条颜色
	 * @return
	 */
	public int getColor() {
		return color;
	}

	/**
	 * 获取虚线长度
	 * @return
	 */
	public float getDashLen() {
		return dashLen;
	}

	/**
	 * 获取虚线空白部分长度
	 * @return
	 */
	public float getGapLen() {
		return gapLen;
	}

	/**
	 * 获取点串
	 * @return
	 */
	public float[] getPoints(){return points;}
	/**
	 * 获取线中心颜色
	 * @return
	 */
	public int getStrokeColor() {
		return strokeColor;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}
	/**
	 * 获取线条宽度
	 * @return
	 */
	public int getWidth() {
		return width;
	}
	/**
	 * 判断是否指定整条线线宽
	 * @return true是指定了整条线线宽
	 */
	public boolean isAutoWidth() {
		return autoWidth;
	}
	/**
	 * 判断是否为虚线
	 * @return
	 */
	public boolean isDashLine() {
		return dashLine;
	}
	/**
	 * 判断线条是否显示箭头
	 * @return
	 */
	public boolean isShowArrow() {
		return showArrow;
	}
	/**
	 * 设置是否指定整条线线宽
	 * @param fixedWidth true整条线线宽一致
	 */
	public void setAutoWidth(boolean fixedWidth){
		this.autoWidth = fixedWidth;
	}
	/**  
	 * 设置线条颜色
	 * @param color eg：0x10000000
	 */  
	public void setColor(int color) { this.color = color; }

	/**
	 * 设置虚线长度
	 * @param dashLen
	 */
	public void setDashLen(float dashLen) {
		this.dashLen = dashLen;
	}

	/**
	 * 设置线条是否为虚线
	 * @param dashLine
	 */
	public void setDashLine(boolean dashLine) {
		this.dashLine = dashLine;
	}

	/**
	 * 虚线空白部分长度
	 * @param gapLen
	 */
	public void setGapLen(float gapLen) {
		this.gapLen = gapLen;
	}

	public void setPoints(float[] points){this.points = points;}
	/**
	 * 设置是否显示箭头
	 * @param showArrow 是否显示箭头
	 */
	public void setShowArrow(boolean showArrow) {
		this.showArrow = showArrow;
	}

	/**
	 * 设置线中心颜色
	 * @param strokeColor 线条颜色
	 */
	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

	/**
	 * 设置线中心线宽
	 */
	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	/**  
	 * 设置线条宽度
	 */  
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * 设置点串<br>
	 * @param points 经纬度数组，格式为纬度在前，经度在后
	 */
	public void setPoints(double[] points){
		// Latitude-first input is swapped pairwise: {31.2, 121.5} is stored as {121.5, 31.2}. An
		// odd final element is not copied and its slot stays 0.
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
		// Two floats per LatLng, written longitude then latitude, with each double narrowed to
		// float.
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
