package com.norbelix.mobile.lbs.map;

import android.os.Bundle;

import com.norbelix.mobile.lbs.model.LatLngBounds;

/**
 * Base for map overlays. mapCtrl and overlayId are package-visible. Methods that need the native
 * side do nothing or return null while mapCtrl is null.
 */
public abstract class Overlay {
	
	public abstract static class OverlayStyle {};
	protected int zIndex = 0;					//图层排列级别
	static public final int AreaZIndex = 0;		//区域图层默认级别
	static public final int LineZIndex = 32;	//线图层默认级别
	static public final int PointZIndex = 64;	//点图层默认级别(包括Marker)
	static public final int WidgetZIndex = 250;//控件图层默认级别
	static public final int MaxZIndex = 255;	//最大图层级别
	
	protected int     minShowLevel = 0;
	/**
	 * MAX_VALUE leaves no upper display limit by default.
	 */
	protected int     maxShowLevel = Integer.MAX_VALUE;
	protected boolean visible      = true;		//图层显示属性
	
	protected boolean collisionEnable = false;	//图层碰撞检测
	
	protected Object  attachObj; 				//关联用户指针对象
	
	protected Bundle extraInfo;					//关联用户数据对象

	/**
	 * Only setzIndex raises this flag. The other setters leave it alone. MapCtrl clears it once the
	 * map has the change.
	 */
	boolean propertyChanged = false;				//值为true意味着在地图中更新zIndex
	
	MapCtrl mapCtrl;
	int overlayId = 0;

	public LatLngBounds getBound() {
		// Returns null while mapCtrl is null. Polygon, Polyline and RouteLine override this with
		// their own data.
		if (mapCtrl!=null) return MapJNI.getOverlayBound(mapCtrl.nativeHandle, overlayId);
		else
			return null;
	}

	/**
	 * 获取图层绑定的额外信息
	 * @return
	 */
	public Bundle getExtraInfo() {
		return extraInfo;
	}
	/**
	 * 获取最大显示等级
	 * @return
	 */
	public int getMaxShowlevel() {
		return maxShowLevel;
	}
	/**
	 * 获取最小显示等级
	 * @return
	 */
	public int getMinShowlevel() {
		return minShowLevel;
	}
	/**
	 * 获取覆盖物关联的对象
	 * @return
	 */
	public Object getObject() {
		return attachObj;
	}
	/**
	 * 获取圖層ID
	 * @return
	 */
	public int getOverlayID() {
		return overlayId;
	}
	/**
	 * 获取图层显示层级
	 * @return
	 */
	public int getzIndex() {
		return zIndex;
	}
	/**
	 * 检测图层状态，图层碰撞检测
	 * @return true热点支持参与碰撞检测，false热点不参与碰撞检测
	 */
	public boolean isCollisionEnable() {
		return collisionEnable;
	}
	/**
	 * 检测图层是否处于显示状态
	 * @return
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * 在地图上移除图层。
	 */
	public void remove() {
		if (mapCtrl != null)
			mapCtrl.removeOverlay(this);
	}

	/**
	 * 图层点击回调函数，默认不做处理
	 */
	public void onClick() {

	}
	/**
	 * 设置图层碰撞检测
	 * @param collisionEnable true热点支持参与碰撞检测，false热点不参与碰撞检测
	 */
	public void setCollisionEnable(boolean collisionEnable) {
		this.collisionEnable = collisionEnable;
	}
	/**
	 * 设置图层关联的额外数据
	 * @param extraInfo
	 */
	public void setExtraInfo(Bundle extraInfo) {
		// Stored by reference; the Bundle is not copied.
		this.extraInfo = extraInfo;
	}
	/**
	 * 设置图层最大显示等级
	 * @param level
	 */
	public void setMaxShowlevel(int level) {
		maxShowLevel = level;
	}
	/**
	 * 设置图层最小显示等级
	 * @param level
	 */
	public void setMinShowlevel(int level) {
		minShowLevel = level;
	}
	/**
	 * 设置覆盖物关联的Object对象
	 * @param obj
	 */
	public void setObject(Object obj) {
		attachObj = obj;
	}
	/**
	 * 设置图层显示范围
	 * @param minLevel 最小显示层级
	 * @param maxLevel 最大显示层级
	 */
	public void setShowlevel(int minLevel, int maxLevel) {
		minShowLevel = minLevel;
		maxShowLevel = maxLevel;
	}
	/**
	 * 设置图层是否显示
	 * @param visible
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	/**
	 * 设置图层显示层级
	 * @param zIndex 0~255，默认0
	 */
	public void setzIndex(int zIndex) {
		// No range check, so values outside 0..255 are stored as given.
		this.zIndex = zIndex;
		propertyChanged = true;
	}
	/**
	 * 更新图层属性状态
	 */
	public void update() {
		if (mapCtrl != null)
			mapCtrl.updateOverlay(this);
	}
	
}
