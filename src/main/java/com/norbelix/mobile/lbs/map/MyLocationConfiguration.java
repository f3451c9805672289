package com.norbelix.mobile.lbs.map;

/**
 * 定位图层配置信息
 */
public class MyLocationConfiguration {
	/**
	 * 定位图层显示方式
	 */
	public enum LocationMode {
		NORMAL,    // 正常
		COMPASS,   // 跟随并显示方向
		FOLLOWING  // 仅跟随
	}

	/**
	 * Defaults. Colors are ARGB; for example 0x1A1A80FF has alpha 0x1A, about 10% opaque.
	 */
	LocationMode locationMode = LocationMode.NORMAL;
	boolean showCompass = false;				// 是否显示方向罗盘
	boolean showAccuracy = true;				// 是否显示精度
	int accuracyCircleStrokeColor = 0xFFCCCCCC; // 精度圈边框颜色
	float accuracyCircleStrokeWidth = 1;		// 精度圈边框宽度
	int accuracyCircleFillColor = 0x1A1A80FF;	// 精度圈填充颜色 
	boolean enableDirection = true;				// 是否设置方向
	BitmapDescriptor myLocationImage;			// 自定义定位图标
	BitmapDescriptor compassImage;				// 方向罗盘图标
	boolean showGuideArc = false;               // 是否显示引导扇形
	int guideArcRadius = 43;                    // 扇形半径
	/**
	 * An alpha of 0xE5 is 229 of 255, about 90% opaque.
	 */
	int guideArcFillColor = 0xE500FF00;         // 扇形填充色
	int guideArcStrokeColor = 0xE5FF0000;       // 扇形轮廓色
	boolean guideLine = false;					// 是否绘制导航虚线
	int guideLineColor = 0xFFB24C4C;			// 导航虚线颜色
	double guideLineTargetLng;					// 目标经度
	double guideLineTargetLat;					// 目标纬度

	/**
	 * 获取精度圈填充颜色
	 * @return
	 */ 
	public int getAccuracyCircleFillColor() {
		return accuracyCircleFillColor;
	}
	
	/**
	 * 获取精度圈边框颜色
	 * @return
	 */ 
	public int getAccuracyCircleStrokeColor() {
		return accuracyCircleStrokeColor;
	}
	
	/**
	 * 获取精度圈边框宽度
	 * @return
	 */ 
	public float getAccuracyCircleStrokeWidth() {
	    
        return accuracyCircleStrokeWidth;
    }
	
	/**
	 * 获取定位图层显示模式
	 * @return
	 */
	public LocationMode getLocationMode() {
		return locationMode;
	}
	
	/**
	 * 是否设置方向
	 * @return true/false
	 */
	public boolean isEnableDirection() {
		return enableDirection;
	}
	
	/**
	 * 获取是否显示精度
	 * @return
	 */
	public boolean isShowAccuracy() {
	
	    return showAccuracy;
	}
	
	/**
	 * 获取是否显示方向罗盘
	 * @return
	 */
	public boolean isShowCompass() {
		return showCompass;
	}
	
	/**
	 * 获取是否显示引导扇形
	 */
	public boolean isShowGuideArc() {
		return showGuideArc;
	}

	/**
	 * 设置精度圈样式
	 * @param circleFillColor 填充颜色
	 * @param strokeWidth 边框宽度
	 * @param circleStrokeColor 边框颜色
	 */
	public MyLocationConfiguration setAccuracyCircle(int circleFillColor, float strokeWidth, int circleStrokeColor) {

	    // Setters return this so calls can be chained.
	    accuracyCircleStrokeColor = circleStrokeColor;
	    accuracyCircleStrokeWidth = strokeWidth;
	    accuracyCircleFillColor = circleFillColor;
	    return this;
	}
	
	/**
	 * 设置车的图片
	 * @Deprecated 使用 setMyLocationImage 替换
	 * @param image
	 */
	@Deprecated
	public MyLocationConfiguration setCarImage(BitmapDescriptor image) {
		// Writes the same field as setMyLocationImage.
		return setMyLocationImage(image);
	}

	/**
	 * 设置方向罗盘图片
	 * @param image
	 */
	public MyLocationConfiguration setCompassImage(BitmapDescriptor image) {
		compassImage = image;
		return this;
	}
	/**
	 * 设置是否设置方向
	 * @return this
	 */
	public MyLocationConfiguration setEnableDirection(boolean enable) {
		enableDirection = enable;
		return this;
	}
	/**
	 * 设置是否绘制导航虚线
	 * @param isGuildLine true - 显示,false - 不显示
	 * @return this
	 */
	public MyLocationConfiguration setGuideLine(boolean isGuildLine) {
		guideLine = isGuildLine;
		return this;
	}

	/**
	 * 设置导航虚线颜色
	 * @param guideLineColor 设置虚线颜色
	 * @return this
	 */
	public MyLocationConfiguration setGuideLineColor(int guideLineColor) {
		this.guideLineColor = guideLineColor;
		return this;
	}

	/**
	 * 设置目标
	 * @param lat 地点纬度
	 * @param lng 地点经度
	 * @return this
     */
	public MyLocationConfiguration setGuideLineTarget(double lat, double lng) {
		this.guideLineTargetLat = lat;
		this.guideLineTargetLng = lng;
		return this;
	}

	/**
	 * 设置定位图层显示方式
	 * @param index 定位图层显示方式的序号
	 * @return this
	 */
	public MyLocationConfiguration setLocationMode(int index) {
        // The index follows enum order: 0 NORMAL, 1 COMPASS, 2 FOLLOWING. Any other index throws
        // ArrayIndexOutOfBoundsException.
        LocationMode mode = LocationMode.values()[index];
	    if (mode != null) {
	        locationMode = mode;
	    }
	    return this;
	}
	

	
	/**
	 * 设置定位图标资源
	 * @param image
	 */
	public MyLocationConfiguration setMyLocationImage(BitmapDescriptor image) {
		myLocationImage = image;
		return this;
	}

	/**
	 * 设置方向罗盘图片
	 * @Deprecated 使用 setCompassImage 替换
	 * @param image
	 */
	@Deprecated
	public MyLocationConfiguration setNorthImage(BitmapDescriptor image) {
		// Writes the same field as setCompassImage, so the later call wins.
		compassImage = image;
		return this;
	}
	
	public MyLocationConfiguration setShowAccuracy(boolean show) {
	    
	    showAccuracy = show;
	    return this;
	}

	/**
	 * 设置是否显示方向罗盘
	 * @param show
	 */
	public MyLocationConfiguration setShowCompass(boolean show) {
		showCompass = show;
		return this;
	}
	
	/**
	 * 设置是否显示引导扇形
	 * @param show true显示扇形
	 */
	public MyLocationConfiguration setShowGuideArc(boolean show) {
	    showGuideArc = show;
	    return this;
	}

	public MyLocationConfiguration setShowGuideArcRadius(int radius) {
	    guideArcRadius = radius;
	    return this;
	}

	/**
	 * 构造定位图层配置信息
	 * @param locationMode 定位图层显示方式
	 * @param enableDirection 是否允许显示方向信息
	 * @param customMarker 自定义定位图标
	 */
	public MyLocationConfiguration(
			LocationMode locationMode, boolean enableDirection, BitmapDescriptor customMarker) {
		// A null mode keeps the NORMAL default.
		if (locationMode != null) {
			this.locationMode = locationMode;
		}
		this.enableDirection = enableDirection;
		myLocationImage = customMarker;
	}
	
	public MyLocationConfiguration(LocationMode locationMode) {
	    if (locationMode != null) {
	        this.locationMode = locationMode;
	    }
	    // Same as the three-argument constructor with direction enabled and no custom location
	    // image.
	    this.enableDirection = true;
	    this.myLocationImage = null;
	}
}
