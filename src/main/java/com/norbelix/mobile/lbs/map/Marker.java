package com.norbelix.mobile.lbs.map;

import android.annotation.SuppressLint;
import android.graphics.Color;

import com.norbelix.mobile.lbs.model.LatLng;

@SuppressLint("UseSparseArrays")
public class Marker extends Overlay {
	
	/**
	 * Action codes. getActionType passes the stored one to the native call in startMarkerAnimate.
	 * setActionType accepts any int without a range check.
	 */
	public static final int QACTION_MARKER_NONE   = 0;//不执行任何马克点动画
	public static final int QACTION_MARKER_UP     = 1;//执行一次跳起动画
	public static final int QACTION_MARKER_DOWN   = 2;//执行一次摔落动画
	public static final int QACTION_MARKER_FLICK  = 3;//长期闪烁动画
	public static final int QACTION_MARKER_BLINK  = 4;//长期呼吸动画
	
	/**
	 * Label modes are kept in labelMode. isFreeLabel is true only for LABLE_MODE_FREE.
	 */
	public static final int LABLE_MODE_NONE = 0;//不显示文字
	public static final int LABLE_MODE_FREE = 1;//自由标注
	public static final int LABLE_MODE_BASE = 2;//基础标注
	/**
	 * Text style read and written by the font getters and setters. Colors are ARGB ints; the
	 * defaults are black text, a white outline and size 12.
	 */
	static public class Font {
		int textColor = Color.BLACK;		//Marker文字颜色
		int textOutlineColor = Color.WHITE;	//Marker文字轮廓颜色
		int fontSize = 12;  		 		//Marker字体大小
	}
	
	/**
	 * Called through onOverlayActionFinished when a marker animation ends.
	 */
	public interface OnActionListener 
	{
		void onOverlayActionFinished();
	}
	
	private double posLat;					//Marker坐标纬度
	private double posLng;					//Marker坐标经度
	private String title;					//Marker标题
	private boolean perspective = true;		//是否开启地图透视
	/**
	 * Out-of-range values never reach this field, because setAlpha replaces them with 1.
	 */
	private float alpha = 1f;				//1.0f~0
	private BitmapDescriptor icon;
	/**
	 * Raised by setIcon. It starts true, so a new marker counts as changed.
	 */
	boolean iconChanged = true;
	/**
	 * Marker 旋转角度
	 */
	private float rotate = 0f;
	/**
	 * Marker锚点X比例，默认0.5f，即X轴中心
	 */
	private float anchorX = 0.5f;
	/**
	 * Marker锚点Y比例，默认1f
	 */
	private float anchorY = 1f;
	/**
	 * Marker缩放设置
	 */
	private MarkerLevelScale levelScale = new MarkerLevelScale();

	/**
	 * 响应手势时的点击区域，单位为像素。
	 */
	private int touchSize = 25;
	/**
	 * 马克点动画类型
	 */
	private int actionType = QACTION_MARKER_UP;
	/**
	 * 字体配置
	 */
	private Font font = new Font();
	/**
	 * 文字框anchorX 0~1，默认0.5
	 */
	private float textAnchorX = 0.5f;
	/**
	 * 文字框anchorY 0~1，默认0
	 */
	private float textAnchorY = 0;
	/**
	 * Raised by the font, label and text-anchor setters. It starts true, like iconChanged.
	 */
	boolean styleChanged = true;
	/**
	 * 是否显示图标图片
	 */
	private boolean showImage = true;
	/**
	 * 文字模式，0不显示，1自由，2基础
	 */
	private int labelMode = LABLE_MODE_NONE;

	/**
	 * 文字权重，默认0
	 */
	private int labelWeight = 0;

	/**
	 * 动画播放完毕后回调
	 */
	private OnActionListener onActionListener = null;

	/**
	 * Markers default to the point level, 64, above lines (32) and areas (0).
	 */
	public Marker() {
		zIndex = PointZIndex;
	}

	/**
	 * 设置图标位置
	 *
	 * @Deprecated 使用 animateTo 替换
	 *
	 * @param toLat 目标位置Latitude(纬度)
	 * @param toLng 目标位置Longitude(经度)
	 * @param duration 动画时长(毫秒)
	 * @param loop true-动画重复播放，false-动画执行一次
	 */
	@Deprecated
	public void animatTo(double toLat, double toLng, long duration, boolean loop) {
		if (mapCtrl == null) return;
		MapJNI.setMarkerAnimatTo(mapCtrl.nativeHandle, overlayId, toLng, toLat, duration, loop);
	}
	
	/**
	 * 设置图标位置
	 * @param toLat 目标位置Latitude(纬度)
	 * @param toLng 目标位置Longitude(经度)
	 * @param duration 动画时长(毫秒)
	 * @param loop true-动画重复播放，false-动画执行一次
	 */
	public void animateTo(double toLat, double toLng, long duration, boolean loop) {
		// With no mapCtrl there is no native handle, so the call does nothing.
		if (mapCtrl == null) return;
		// The native call takes longitude before latitude.
		MapJNI.setMarkerAnimatTo(mapCtrl.nativeHandle, overlayId, toLng, toLat, duration, loop);
	}
	/**
	 * 设置图标位置
	 * @param target 目标位置
	 * @param duration 动画时长(毫秒)
	 * @param loop true-动画重复播放，false-动画执行一次
	 */
	public void animateTo(LatLng target, long duration, boolean loop) {
		if (mapCtrl == null) return;
		// target must be non-null, since its fields are read to build the call.
		MapJNI.setMarkerAnimatTo(mapCtrl.nativeHandle, overlayId, target.longitude, target.latitude, duration, loop);
	}
	
	/**
	 * 获取地图marker设置的动画类型
	 * @return QACTION_MARKER_NONE,QACTION_MARKER_UP,QACTION_MARKER_DOWN
	 */
	public int getActionType() {
		return actionType;
	}

	/**
	 * 获取透明度
	 * @return
	 */
	public float getAlpha() {
		return this.alpha;
	}

	/**
	 * 获取marker锚点x轴，0.5为中间位置
	 * @return
	 */
	public float getAnchorX() {
		return anchorX;
	}

	public float getAnchorY() {
		return anchorY;
	}

	/**
	 * 获取文字大小
	 * @return
	 */
	public int getFontSize() {
		return font.fontSize;
	}

	/**
	 * 获取覆盖物图标
	 * @return
	 */
	public BitmapDescriptor getIcon() {
		return this.icon;
	}

	/**
	 * 获取文字模式，0不显示 1自由 2基础
	 * @return
	 */
	public int getLabelMode() {
		return labelMode;
	}

	/**
	 * 获取文字权重，默认0
	 * @return
	 */
	public int getLabelWeight() {
		return labelWeight;
	}

	/**
	 * 获取Marker 缩放设置
	 * @return
	 */
	public MarkerLevelScale getLevelScale() {
		return levelScale;
	}

	public double getPosLat() {
		return posLat;
	}

	public double getPosLng() {
		return posLng;
	}

	/**
	 * 返回坐标
	 * @Deprecated 使用getPosLat、getPosLng替换
	 * @return
	 */
	@Deprecated
	public LatLng getPosition() {
		// Builds a new LatLng from the stored coordinates on each call.
		return LatLng.make(posLat, posLng);
	}

	/**
	 * 获取覆盖物图标 旋转角度
	 * @return
	 */
	public float getRotate() {
		return this.rotate;
	}

	/**
	 * 获取文字anchorX0~1，默认0.5
	 * @return
	 */
	public float getTextAnchorX() {
		return textAnchorX;
	}

	/**
	 * 获取文字anchorY0~1，默认0
	 * @return
	 */
	public float getTextAnchorY() {
		return textAnchorY;
	}

	/**
	 * 获取文字颜色
	 * @return
	 */
	public int getTextColor() {
		return font.textColor;
	}

	/**
	 * 获取文字轮廓颜色
	 * @return
	 */
	public int getTextOutlineColor() {
		return font.textOutlineColor;
	}

	/**
	 * 获取覆盖物title
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 获取响应手势时的点击区域
	 * @return
	 */
	public int getTouchSize() {

		return touchSize;
	}

	/**
	 * 判断是否是自由标注
	 * @return
	 */
	public boolean isFreeLabel() {
		return labelMode == LABLE_MODE_FREE ;
	}
	/**
	 * 判断是否开启地图透视
	 * @return
	 */
	public boolean isPerspective() {
		return perspective;
	}
	/**
	 * 判断是否显示图标
	 * @return
	 */
	public boolean isShowImage() {
		return showImage;
	}
	/**
	 * Does nothing when no listener is set.
	 */
	public void onOverlayActionFinished()
	{
		if( null != onActionListener )
		{
			onActionListener.onOverlayActionFinished();
		}
	}

	/**
	 * 设置马克点动画类型
	 * 
	 * @param actionType 动画类型<br>
	 *                   QACTION_MARKER_NONE   不执行任何马克点动画<br>
	 *                   QACTION_MARKER_UP     执行一次跳起动画<br>
	 *                   QACTION_MARKER_DOWN   执行一次摔落动画<br>
	 */
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	/**
	 * 设置透明度
	 * 
	 * @param alpha
	 *            0~1，超出范围时设为1
	 */
	public void setAlpha(float alpha) {
		// Example: 1.5 and -0.2 both become 1, while 0 and 1 are kept.
		if (alpha < 0 || alpha > 1) {
			alpha = 1;
		}
		this.alpha = alpha;
	}

	/**
	 * 设置marker锚点，用于指定Marker的位置与图片的关系，其取值范围
     * 是0~1，从左上到右下关系分别为0%~100%，如果需要Marker位于图片中央，只
     * 需设定放置比例为（0.5，0.5）即可。
	 * @param anchorX
	 * @param anchorY
	 */
	public void setAnchor(float anchorX,float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	/**
	 * 设置X轴锚点0-1，默认0.5
	 * @param anchorX
	 */
	public void setAnchorX(float anchorX) {
		this.anchorX = anchorX;
	}

	/**
	 * 设置Y轴锚点0-1，默认1
	 * @param anchorY
	 */
	public void setAnchorY(float anchorY) {
		this.anchorY = anchorY;
	}

	/**
	 * 设置文字大小
	 * @param fontSize
	 */
	public void setFontSize(int fontSize) {
		styleChanged = true;
		font.fontSize = fontSize;
	}
	
	/**
	 * 是否自由标注
	 * @param flag true为自由标注，false为基础标注
	 * @deprecated 使用{@code setLabelMode}设置字体模式替换
	 */
	@Deprecated
	public void setFreeLabel(boolean flag) {
		styleChanged = true;
        // true maps to free and false to base. This setter never gives LABLE_MODE_NONE.
        if(flag) {
            this.labelMode = LABLE_MODE_FREE;
        } else {
            this.labelMode = LABLE_MODE_BASE;
        }
	}

	/**
	 * 设置图标
	 * 
	 * @param bitmap
	 *            图标图片
	 */
	public void setIcon(BitmapDescriptor bitmap) {
		// Any value, including null, is stored and marks the icon as changed.
		this.icon = bitmap;
		this.iconChanged = true;
	}
	/**
	 * 设置文字模式，0不显示，1自由，2基础
	 * @param labelMode
	 */
	public void setLabelMode(int labelMode)
	{
		styleChanged = true;
		this.labelMode = labelMode;
	}
	/**
	 * 设置文字权重
	 * @param labelWeight
	 */
	public void setLabelWeight(int labelWeight) {
		styleChanged = true;
		this.labelWeight = labelWeight;
	}
	
	/**
	 * 设置Marker缩放参数
	 * @param levels Marker缩放设置
	 */
	public void setLevelScale(MarkerLevelScale levels) {
		// Stored by reference, so segments added to levels afterwards show through getLevelScale.
		this.levelScale = levels;
	}

	public void setOnActionListener(OnActionListener l) {
		onActionListener = l;
	}
	/**
	 * 设置开启或者关闭透视
	 * @param perspective
	 */
	public void setPerspective(boolean perspective) {
		this.perspective = perspective;
	}
	/**
	 * 设置marker的经纬度
	 * @deprecated 使用setPosition(double, double)替换
	 * @see #setPosition(double, double)
	 * @param latlng
	 */
	@Deprecated
	public void setPosition(LatLng latlng) {
		this.posLat = latlng.latitude;
		this.posLng = latlng.longitude;
	}

	/**
	 * 设置Marker经纬度
	 * 
	 * @param lat 纬度
	 * @param lng 经度
	 */
	public void setPosition(double lat, double lng) {
		this.posLat = lat;
		this.posLng = lng;
	}

	/**
	 * 设置覆盖物图标 旋转角度
	 * @param rotate
	 */
	public void setRotate(float rotate) {
		this.rotate = rotate;
	}

	/**
	 * 设置X轴文字框锚点0-1，默认0.5
	 * @param textAnchorX
	 */
	public void setTextAnchorX(float textAnchorX) {
		styleChanged = true;
		this.textAnchorX = textAnchorX;
	}

	/**
	 * 设置Y轴文字框锚点0-1，默认0
	 * @param textAnchorY
	 */
	public void setTextAnchorY(float textAnchorY) {
		this.textAnchorY = textAnchorY;
		styleChanged = true;
	}

	/**
	 * 设置文字颜色
	 */
	public void setTextColor(int textColor) {
		styleChanged = true;
		font.textColor = textColor;
	}

	/**
	 * 设置文字轮廓颜色
	 */
	public void setTextOutlineColor(int textOutlineColor) {
		styleChanged = true;
		font.textOutlineColor = textOutlineColor;
	}

	/**
	 * 设置覆盖物title
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTouchSize(int touchSize) {
		this.touchSize = touchSize;
	}

	/**
	 * 设置是否显示图标
	 * @param isShow
	 */
	public void showImage(boolean isShow) {
		this.showImage = isShow;
	}
	
	/**
	 * maker动画开始播放
	 * @param duration 动画时长，ms
	 */
	public void startMarkerAnimate(long duration) {
		if (mapCtrl == null) return;
		// The duration is cast to int, so values above Integer.MAX_VALUE wrap around.
		MapJNI.startMarkerAnimate(mapCtrl.nativeHandle, overlayId, true, this.getActionType(), (int)duration);
	}
	
	/**
	 * maker动画停止播放
	 */
	public void stopAnimate() {
		// Does nothing while mapCtrl is null.
		if (mapCtrl == null) return;
		MapJNI.stopMarkerAnimate(mapCtrl.nativeHandle, overlayId, 0);
	}
}
