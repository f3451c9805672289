/*
 * Represents a navigation route overlay identified by a sender value and a route ID. It carries
 * line styles for each traffic state, an optional guide line between two points, a bounding box
 * set by callers, and the current position and segment along the route. Unlike Polyline it holds
 * no point array and never computes its bounds, only stores them; the rest is plain state read
 * back through final getters.
 */
package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.map.Polyline.LineStyle;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

public final class RouteLine extends Overlay {

	/**
	 * 路线的绘制样式
	 * 可设置路线的几种拥堵样式
	 */
	public static class RouteLineStyle extends OverlayStyle
	{
		private LineStyle blockedStyle;	//拥堵路线的样式
		private LineStyle slowStyle;	//缓行路线的样式
		private LineStyle unblockedStyle;	//畅通路线的样式
		private LineStyle unknownStyle;	//状况未知路线的样式
		/**
		 * All four styles start null until set, so readers must handle null for any traffic state
		 * left unset.
		 */
		public RouteLineStyle() {


			unknownStyle = null;
			unblockedStyle = null;
			slowStyle = null;
			blockedStyle = null;
		}
		
		public LineStyle getBlockedStyle(){return blockedStyle;}
		public LineStyle getSlowStyle(){return slowStyle;}
		public LineStyle getUnblockedStyle(){return unblockedStyle;}
		public LineStyle getUnknownStyle(){return unknownStyle;}
		public void setBlockedStyle(LineStyle blockedStyle){this.blockedStyle = blockedStyle;}
		public void setSlowStyle(LineStyle slowStyle){this.slowStyle = slowStyle;}
		public void setUnblockedStyle(LineStyle unblockedStyle){this.unblockedStyle = unblockedStyle;}
		public void setUnknownStyle(LineStyle unknownStyle){this.unknownStyle = unknownStyle;}
	}
	
	public static class HighLightLineStyle extends LineStyle
	{
		public LineStyle left, right;
		/**
		 * The inherited width and color describe the background line; left and right are separate
		 * LineStyle instances for the two sides, each with its own width and color.
		 */
		public HighLightLineStyle(int backgroundwidth, int backgroundcolor,
				int widthleft, int colorleft,
        		int widthRight, int colorRight) {
            width = backgroundwidth;
            color = backgroundcolor;
            left = new LineStyle();
            right = new LineStyle();
            left.width = widthleft;
            left.color = colorleft;
            right.width = widthRight;
            right.color = colorRight;
		}
    }
	
	public static class GuideLineStyle
	{
		public boolean isShowGuideline = false;	//是否需要导航轨迹
		/**
		 * Two endpoints given as longitude then latitude; the false initializer on isShowGuideline
		 * is always overwritten by the constructor argument.
		 */
		public double lon1, lat1, lon2, lat2;	//所需绘制的两个点坐标(x, y)
		public GuideLineStyle(boolean _isShowGuideline,
				double _lon1, double _lat1, double _lon2, double _lat2) {
			isShowGuideline = _isShowGuideline;
			lon1 = _lon1;
			lat1 = _lat1;
			lon2 = _lon2;
			lat2 = _lat2;
		}
	}

	private RouteLineStyle style;		//路线的绘制样式
	private GuideLineStyle guideLineStyle;	//绘制手指滑动导航轨迹样式
	private LatLngBounds bound;	//路线的位置范围
	private long sender;		//Sender参数
	private String routeID;		//路线ID
	private boolean active = false;		//路线是否激活
	/**
	 * -1 until setCurSegPos is called.
	 */
	private int curSegPos = -1;	//当前定位点所属路线段位置
	/**
	 * Starts at 0,0; setCurLocation replaces the reference, so a null argument makes
	 * getCurLocation return null.
	 */
	private LatLng curLocation = new LatLng(0, 0);	//当前定位点位置
	private boolean showGuideArrow;	//是否绘制引导箭头
	private boolean showLabel = false;
	
	/**
	 * Sets the line z-level, 32, and turns guide arrows on; active and showLabel start false,
	 * while style, guideLineStyle and bound start null.
	 */
	public RouteLine(long sender, String routeID) {
		this.sender = sender;
		this.routeID = routeID;
		zIndex = LineZIndex;
		showGuideArrow = true;
	}

	@Override
	public final LatLngBounds getBound() {
		// Returns only what setBound stored, null before the first call; Overlay's native bound
		// lookup is not used.
		return bound;
	}

	/**
	 * 获取当前定位点位置
	 * @return 当前定位点位置
     */
	public final LatLng getCurLocation() {
		return curLocation;
	}

	/**
	 * 获取当前路线段的位置
	 * @return 当前路线段的位置
     */
	public final int getCurSegPos() { return curSegPos; }

	/**
	 * 获取绘制导航轨迹的样式
	 * @return 绘制手指滑动导航轨迹样式
     */
	public final GuideLineStyle getGuideLineStyle() {
		return guideLineStyle;
	}

	/**
	 * 获取路线ID
	 * @return 路线ID
     */
	public final String getRouteID() { return routeID; }

	/**
	 * 获取发送者
	 * @return 发送者
     */
	public final long getSender() { return sender; }

	/**
	 * 是否需要绘制箭头
	 * @return 是否绘制引导箭头
     */
	public final boolean getShowGuideArrow() {
		return showGuideArrow;
	}

	/**
	 * 获取路线颜色样式
	 * @return 路线的绘制样式
     */
	public final RouteLineStyle getStyle() {
		return style;
	}

	/**
	 * 判断路线是否被激活
	 * @return 是否被激活
     */
	public final boolean isActive() { return active; }

	public final boolean isShowLabel() {
		return showLabel;
	}

	/**
	 * 设置路线激活状态
	 * @param active 是否激活
     */
	public final void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * 设置路线的位置范围
	 * @param bound 所需位置范围
     */
	public final void setBound(LatLngBounds bound) {
		this.bound = bound;
	}

	/**
	 * 设置路线的位置范围
	 * @param left 左边
	 * @param top 上边
	 * @param right 右边
	 * @param bottom 下边
     */
	public final void setBound(double left, double top, double right, double bottom) {
		// Edges are reordered to top, right, bottom, left for the LatLngBounds constructor; e.g.
		// left 116.3, top 40.0, right 116.5, bottom 39.8 is passed as 40.0, 116.5, 39.8, 116.3.
		bound = new LatLngBounds(top, right, bottom, left);
	}

	/**
	 * 设置当前路线段位置
	 * @param segPos 所需设置的位置
     */
	public final void setCurSegPos(int segPos) {
		curSegPos = segPos;
	}

	/**
	 * 设置当前定位点位置
	 * @param location 设置定位点位置
     */
	public final void setCurLocation(LatLng location) {
		curLocation = location;
	}

	/**
	 * 设置绘制导航轨迹的样式
	 * @param guideLineStyle 所需设置的样式
     */
	public final void setGuideLineStyle(GuideLineStyle guideLineStyle) {
		this.guideLineStyle = guideLineStyle;
	}

	/**
	 * 设置是否绘制导航箭头
	 * @param showGuideArrow 是否绘制导航箭头
     */
	public final void setShowGuideArrow(boolean showGuideArrow) {
		this.showGuideArrow = showGuideArrow;
	}

	/**
	 * 设置是否显示文字标注
	 * @param showLabel 是否显示文字标注
     */
	public final void setShowLabel(boolean showLabel) {
		this.showLabel = showLabel;
	}

	/**
	 * 设置路线样式
	 * @param style 所需设置的样式
     */
	public final void setStyle(RouteLineStyle style) {
		// Stored by reference, so changes made to the style object after this call are seen
		// through getStyle.
		this.style = style;
	}
	
}
