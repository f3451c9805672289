/*
 * Holds one congestion report along the route: distance to it, direction type, congestion level,
 * length, speed, travel time in minutes, road and endpoint names, outline points and a marker
 * position. The package-private constructor turns a positive time in seconds into minutes. When no
 * time is given, it estimates minutes from length and speed instead. It also pairs separate
 * longitude and latitude arrays into points.
 */
package com.norbelix.mobile.lbs.navi;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 路况报道信息<br/>
 * 路况报道QHTrafficInstruction对象代表了一段路网上的拥堵信息报告<br/>
 * 每个拥堵段都拥有拥堵交通状态(TrafficStatus)、拥堵路段长度(作为距离):dtiLength和通过该段所花时间elapsedTime等信息。
 * 
 *
 */
public class QHTrafficInstruction {
	/**当前*/
	public static int kTrafficTypeCurrent = 0;
	/**右转*/
	public static int kTrafficTypeRight = 1;
	/**前方(直行)*/
	public static int kTrafficTypeForward = 2;
	/**左转*/
	public static int kTrafficTypeleft = 3;
	
	
	/** 距下次交通路况的距离*/
	public int distance;
	/** 响应路况事件方式动作(右转、直行、调头等),参考kTrafficTypeCurrent等静态常量值*/
	public int type;
	/** 交通指数 0畅 1缓 2拥堵 3严重拥堵*/
	public int dtiStatus;
	/** 单个地段的拥堵路段长度(米)*/
	public int dtiLength;
	/** 单个地段的拥堵速度(公里每小时)*/
	public int dtiSpeed;
	/** 预计通行时间(分钟),小于1分钟,则返回1,该属性优先于dtiLength和dtiSpeed*/
	public int elapsedTime;
	/** 道路名称*/
	public String roadName;
	/** 路段起点描述*/
	public String beginName;
	/** 路段终点描述*/
	public String endName;
	
	
	/** 拥堵路段的路段点数组*/
	public List<LatLng> shapes = new ArrayList<LatLng>();
	/** 显示marker的点*/
	public LatLng markerPos = null;
	
	QHTrafficInstruction(int distance, int type, int dtiStatus, int dtiLength, int dtiSpeed, int elapsedTime, String roadName, String beginName, String endName, double[] lons, double[] lats, double posLon, double posLat)
	{
		this.distance = distance;
		this.type 	= type;
		this.dtiStatus = dtiStatus;
		this.dtiLength = dtiLength; 
		this.dtiSpeed = dtiSpeed;
		// A positive value is taken as seconds and converted by getMinutes. Zero or a negative
		// value falls back to calcTime. calcTime gives 0 when length or speed is missing, so that
		// is the only way elapsedTime ends up as 0.
		if (elapsedTime > 0)
		{
			this.elapsedTime = getMinutes(elapsedTime);
		}
		else
		{
			this.elapsedTime = calcTime(this.dtiLength, this.dtiSpeed);
		}
		this.roadName	= roadName;
		this.beginName = beginName;
		this.endName 	= endName;
		if (lons != null && lats != null)
		{
			// Stops at the shorter array, so extra trailing values are ignored. If either array is
			// null, no points are added.
			for (int i = 0; i < lons.length && i < lats.length; i++) {
				LatLng p = LatLng.make(lats[i], lons[i]);
				shapes.add(p);
			}
		}
		
		// The marker is built even when no outline points were supplied.
		markerPos  = LatLng.make(posLat, posLon);
		
	}
	
	private int calcTime(int length, int speed)
	{
		int ret = 0;
		if (speed > 0 && length > 0)
		{
			// kmph -> mps, 结果为分钟
			float time = (float) (length/((float)speed/3.6) / 60.0);
			// Adding 0.5 before truncating rounds to the nearest minute. For example, 1000 m at 30
			// km/h is 8.33 m/s, giving 120 s or 2.0 min, so the result is 2. Any nonzero estimate
			// under one minute is raised to 1.
			ret = (int) (float) (time + 0.5);  
			ret = ret < 1 ? 1 : ret;
		}
		
		return ret;
	}
	private int getMinutes(int seconds)
	{
		// Rounds seconds to the nearest minute with a minimum of 1. For example, 90 s gives 1.5 +
		// 0.5 = 2.0, so 2. 20 s gives 0.83, which truncates to 0 and is then raised to 1.
		float time = (float) ((float)seconds/60.f + 0.5);
		int ret = (int) (time);
		ret = ret < 1 ? 1 : ret;
		return ret;
	}
}
