/*
 * Describes one traffic sign or warning ahead on the route. It records the sign's distance in
 * meters, its type, a speed limit value, and its longitude and latitude. The type holds one of the
 * integer constants declared here, and each constant has a distinct value between 0 and 39.
 * kSignNone (0) means no current indication. Instances are created only by code in this package
 * through the package-private constructor. Readers then use the public fields directly, and
 * nothing here stops them from changing those fields.
 */
package com.norbelix.mobile.lbs.navi;

/**
 * 
 * 交通标志信息<br/>
 *
 */
public class QHSignInfo {
	
	/**
	 * 路口/电子眼 名称:kMonitorBus<br/>
	 */
	public static final int kMonitorBus = 4;  
	/**
	 * 路口/电子眼 名称:kMonitorViolation<br/>
	 */
	public static final int kMonitorViolation = 3; 
	/**
	 * 限速标志<br/>
	 */
	public static final int kSpeedLimit = 1;  
	/**
	 * 红绿灯<br/>
	 */
	public static final int kTrafficLight = 2;  
	/**
	 * 应急车道<br/>
	 */
		public static final int kEmergencyLane = 17; 
	/**
	 * 非机动车标志<br/>
	 */
		public static final int kNonMotor = 19;   
	/**
	 * 高速入口出口<br/>
	 */
		public static final int kHighwayOutlet = 20;     
	/**
	 * 单行线<br/>
	 */
		public static final int kSingleDirection = 18;    	
	/**
	 * 村落<br/>
	 */
		public static final int kWarnVillage = 10;    
	/**
	 * 禁止转弯<br/>
	 */
		public static final int kTurnRestrict = 21;  	
	/**
	 * 禁止掉头<br/>
	 */		
		public static final int kUturnRestrict = 22;
	/**
	 * 拥堵绿带<br/>
	 */
	public static final int kTrafficIndexLine = 23;    
	/**
	 * 风险路段<br/>
	 */
		public static final int kWarnRiskRoad = 11;  
	/**
	 * 事故易发点/事故多发路段<br/>
	 */
		public static final int kWarnAccident = 12;      
	/**
	 * 陡下坡/陡上坡<br/>
	 */
		public static final int kWarnSteepSlope = 14;  
	/**
	 * 单侧合并<br/>
	 */
		public static final int kWarnMergeLeft = 8;   
	/**
	 * 单侧合并<br/>
	 */
		public static final int kWarnMergeRight = 9;  
	/**
	 * 学校/幼儿园<br/>
	 */		
		public static final int kWarnSchool = 6;       
	/**
	 * 铁路<br/>
	 */		
		public static final int kWarnRailway = 7;   
	/**
	 * 区间限速起点<br/>
	 */
		public static final int kRangeOfSpeedLimitBegin = 15; 
	/**
	 * 区间限速终点<br/>
	 */			
		public static final int kRangeOfSpeedLimitEnd = 16;      
	/**
	 * 行人<br/>
	 */			
		public static final int kPedestrian = 39;    
	/**
	 * 禁止鸣笛<br/>
	 */				
		public static final int kHornRestrict = 38;    
	/**
	 * 禁止停车<br/>
	 */				
		public static final int kParkingRestrict = 37;   
	/**
	 * 浮动限速<br/>
	 */			
		public static final int kFloatSpeedLimit = 36;  
	/**
	 * 连续陡坡<br/>
	 */					
		public static final int kWarnMultiSteepSlope = 35;  
	/**
	 * 驼峰桥<br/>
	 */		
		public static final int kWarnHumpBridge = 34;   
	/**
	 * 堤坝<br/>
	 */	
		public static final int kWarnLevees = 33;   
	/**
	 * 悬崖<br/>
	 */					
		public static final int kWarnCliff = 32;       
	/**
	 * 易滑<br/>
	 */	
		public static final int kWarnSlipperyRoad = 31;   
	/**
	 * 注意横风<br/>
	 */	
		public static final int kWarnBeamWind = 30;   
	/**
	 * 落石<br/>
	 */	
		public static final int kWarnFallenRocks = 29;   
	/**
	 * 窄路<br/>
	 */	
		public static final int kWarnNarrowRoad = 28;   
	/**
	 * 连续下坡<br/>
	 */	
		public static final int kWarnSteepSlopeDown = 27;  
	/**
	 * 连续多弯<br/>
	 */	
		public static final int kWarnMultiSharpTurn = 26;   
	/**
	 * 半封闭道路<br/>
	 */	
		public static final int kWarnHalfTurn = 25; 
	/**
	 * 急弯<br/>
	 */	
		public static final int kWarnSharpTurn = 13; 
	/**
	 * 当前指示无动作<br/>
	 */	
		public static final int kSignNone = 0;
	
	/**距离,单位米*/
	public int signDist;
	/**类型*/
	public int signType;
	/**限速*/
	public int speedLimit; 
	/**经度*/
	public double lon;
	/**纬度*/
	public double lat;
	
	/**
	 * Stores every argument exactly as given. There is no range check on distance, type, speed
	 * limit or coordinates, and no check that the type matches one of the constants.
	 */
	QHSignInfo(int signDist, int signType, int speedLimit, double lon, double lat)
	{
		this.signDist 	= signDist;
		this.signType 	= signType;
		this.speedLimit = speedLimit;
		// Longitude comes before latitude in this parameter list. That is the reverse of the
		// latitude-first order used when LatLng points are built elsewhere in this package.
		this.lon 		= lon;
		this.lat 		= lat;
	}
}
