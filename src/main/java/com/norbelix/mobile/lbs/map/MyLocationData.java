/*
 * Carries one location fix (accuracy in meters, direction, latitude, longitude) as public fields.
 * Code outside the package creates it through Builder, whose setters chain and whose build copies
 * the current values into a new instance each time it is called.
 */
package com.norbelix.mobile.lbs.map;

public class MyLocationData {
	/**
	 * 定位蓝点位置精度（单位：米）
	 */
	public float accuracy;
	/**
	 * 定位蓝点方向
	 */
	public float direction;
	/**
	 * 定位蓝点纬度
	 */
	public double latitude;
	/**
	 * 定位蓝点经度
	 */
	public double longitude;

	/**
	 * Package-private, so callers in other packages must go through Builder.
	 */
	MyLocationData(float accuracy, float direction, double latitude,
			double longitude) {
		this.accuracy = accuracy;
		this.direction = direction;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	/**
	 * @Description:定位数据建造器
	 */
	public static class Builder {
		/**
		 * Any field never set stays at 0, so building without latitude or longitude yields a fix
		 * at 0,0.
		 */
		private float accuracy;
		private float direction;
		private double latitude;
		private double longitude;

		/**
		 * @Description:设置位置精度
		 * @param accuracy
		 * @return
		 */
		public Builder accuracy(float accuracy) {
			this.accuracy = accuracy;
			return this;
		}

		/**
		 * @Description:创建定位数据
		 * @return
		 */
		public MyLocationData build() {
			return new MyLocationData(accuracy, direction, latitude, longitude);
		}

		/**
		 * @Description:设置方向
		 * @param direction
		 * @return
		 */
		public Builder direction(float direction) {
			this.direction = direction;
			return this;
		}

		/**
		 * @Description:设置纬度
		 * @param latitude
		 * @return
		 */
		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		/**
		 * @Description:设置经度
		 * @param longitude
		 * @return
		 */
		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}
	}
}
