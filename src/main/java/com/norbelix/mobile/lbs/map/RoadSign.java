/*
 * Models a road sign overlay at the point z-level, with its own text and x, y position, plus
 * nested holders for sign points and for segments whose shapes and raw bytes are loaded through
 * setArray and setDatas.
 */
package com.norbelix.mobile.lbs.map;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class RoadSign extends Overlay {
	public static class RoadSignPoint {
		public String text;
		public double llx, lly;
	}
	
	public static class RoadSignSegment {
		public ArrayList<RoadSignPoint> shapes;
		public int length;
		public ByteBuffer bufferData;
		
		public RoadSignSegment() {
			shapes = new ArrayList<RoadSignPoint>();
		}
		
		/**
		 * Appends the first size entries without clearing earlier ones; a size larger than the
		 * array throws ArrayIndexOutOfBoundsException.
		 */
		public void setArray(int size, RoadSignPoint[] shape) {
			for (int i = 0; i < size; ++i) {
				shapes.add(shape[i]);	
			}
		}
		
		public void setDatas(int length, byte[] data) {
			// ByteBuffer.wrap shares the array, so later changes to data show through; length is
			// stored as given, not checked against data.length.
			bufferData = ByteBuffer.wrap(data);
			this.length = length;
		}
	}
	
	public RoadSign() {
		zIndex = PointZIndex;
	}
	
	private String text;	//路标文字
	private double x, y;	//路标位置

	/**
	 * 获取路牌文字
	 * @return
     */
	public final String getText() { return text; }

	/**
	 * 获取X坐标
	 * @return
     */
	public final double getX() { return x; }

	/**
	 * 获取Y坐标
	 * @return
     */
	public final double getY() { return y; }

	/**
	 * 设置路牌文字
	 * @param text
     */
	public final void setText(String text) { this.text = text; }

	/**
	 * 设置X坐标
	 * @param x
     */
	public final void setX(double x) { this.x = x; }

	/**
	 * 设置Y坐标
	 * @param y
     */
	public final void setY(double y) { this.y = y; }
}
