/*
 * Integer result codes for route planning. Zero means success. Codes from 1000 cover network and
 * response failures. Codes from 4001 cover bad input and failed plans. The value 5 marks a
 * cancelled plan.
 */
package com.norbelix.mobile.lbs.navi;

/**
 * 
 * 路线规划错误码
 **/
public class QHRouteErrorCode {

	/**
	 * Zero is the success value. Every other code in this class is nonzero, so any nonzero result
	 * is a failure of some kind.
	 */
	public static int ROUTE_SUCCESS = 0;
	/*
	 * 1000~1999 HTTP错误
	 */
	/**
	 * 搜索失败无错误信息
	 */
	public static int ERROR_SERVER_UNKNOWN_ERROR = 1000;
	/**
	 * 连接超时
	 */
	public static int ERROR_SERVER_CONNECT_TIMEOUT = 1001;
	/**
	 * 没有合法的AK
	 */
	public static int ERROR_SERVER_AUTHORITY_ERROR = 1002;
	/**
	 * 服务端请求参数过长或参数错误
	 */
	public static int ERROR_SERVER_REQUEST_PARAM_ERROR = 1003;
	/**
	 * 无法建立网络连接
	 */
	public static int ERROR_SERVER_STREAM_CREATE_FAIL = 1004;

	/**
	 * 读取流超时、海外用户无法访问、请求已取消、其他请求被拦截
	 */
	public static int ERROR_SERVER_STREAM_READ_CANCEL = 1005;
	/**
	 * 数据解析错误，一般代表代码错误
	 */
	public static int ERROR_SERVER_CONTENT_ERR = 1006;

	/*
	 * 4000~5000 业务错误
	 */
	/**
	 * 传入参数错误
	 */
	public static int ERROR_INVALID_PARAM = 4001;
	/**
	 * 起点错误
	 */
	public static int ERROR_INVALID_START = 4002;
	/**
	 * 途经点错误
	 */
	public static int ERROR_INVALID_WAYPOINT = 4003;
	/**
	 * 终点错误
	 */
	public static int ERROR_INVALID_END = 4004;
	/**
	 * 算路失败
	 */
	public static int ERROR_PLAN_FAILED = 4005;
	/**
	 * 跨城式超过最大里程
	 */
	public static int ERROR_DIST_TOO_LONG = 4009;
	
	/**
	 * 算路取消
	 */
	public static int ERROR_PLAN_CANCELLED = 5;
	
}
