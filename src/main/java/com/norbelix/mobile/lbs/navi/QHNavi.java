/*
 * Wraps a navigation engine that is reached through a numeric handle. create() obtains that
 * handle, and it is 0 until then and again after release(). Public setters, planning calls and
 * start/stop calls pass through thin private wrappers that look the engine up with
 * NaviEngine.of(handle), while the protected on* callbacks take engine events apart and rebuild
 * them as listener objects. onRoutePlaned fills routeIds and routeInfos and activates the first
 * route, and the active routeId then drives segment, traffic, bound and distance queries.
 * Guide-image resources are requested lazily and cached per key/subkey pair, and transitNavigation
 * only exists after create(), so create() must come first.
 */
package com.norbelix.mobile.lbs.navi;

import android.location.Location;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navires.NaviResLoader;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;

import java.util.ArrayList;
import java.util.List;

public class QHNavi {

	static {
		// The static initializer runs once when the class is first initialized, so the "qhappnavi"
		// library is loaded before any instance can call into it.
		QHAppFactory.loadLibrary("qhappnavi");
	}

	/**
	 * Road-kind codes, with kRoadAny (0) as the wildcard.
	 */
	public static final int kMainRoad = 1;
	public static final int kSideRoad = 2;
	public static final int kRoadOnBridge = 3;
	public static final int kRoadUnderBridge = 4;
	public static final int kRoadAny = 0;

	/**
	 * Maneuver codes (the nct argument of getTurnIcon). They are not numbered in icon order, so
	 * getTurnIcon maps them case by case; for example kLeftTurn (8) becomes kIconLeftTurn (1).
	 */
	public static final int kStraight = 5;
	public static final int kUTurn = 0;
	public static final int kLeftBack = 9;
	public static final int kLeftTurn = 8;
	public static final int kLeftStraight = 6;
	public static final int kRightTurn = 2;
	public static final int kRightForward = 3;
	public static final int kRightBack = 1;
	public static final int kLeftForward = 7;
	public static final int kRightStraight = 4;
	public static final int kKeepLeft = 10;
	public static final int kKeepRight = 11;
	
	public static final int kDStraight = 12;
	public static final int kDLeft = 13;
	public static final int kDRight = 14;
	
	/**
	 * Guide-point type codes. They are not contiguous: 21 is skipped and the crossing and cable
	 * codes sit at 35 and 41–44. getTurnIcon lets several of these override the maneuver icon.
	 */
	public static final int kGuideNone =0;
	public static final int kGuideNameChange = 1;
	public static final int kGuideCross = 2;
	public static final int kGuideRoundabout =3;
	public static final int kGuideToll =4;
	public static final int kGuideRailwayCross =5;
	public static final int kGuideIC =6;
	public static final int kGuideJCT =7;
	public static final int kGuideRamp =8;
	public static final int kGuideMainOut =9;
	public static final int kGuideMainIn =10;
	public static final int kGuideTunnel =11;
	public static final int kGuideBridge =12;
	public static final int kGuideSA =13;
	public static final int kGuidePA =14;
	public static final int kGuideFerry =15;
	public static final int kGuideViaductIn =16;
	public static final int kGuideViaductOut =17;
	public static final int kGuideMergeing =18;
	public static final int kGuideAdmin =19;
	public static final int kGuideDestination =20;
	public static final int kGuideWaypoint =22;
	public static final int kGuideUnderpass =43;
	public static final int kGuideOverpass =44;
	public static final int kGuideZebraCrossing = 42;
	public static final int kGuideWalkCrossing = 41;
	public static final int kGuideCableway = 35;
	
	/**
	 * Icon codes returned by getTurnIcon. The nine roundabout outlets occupy the contiguous range
	 * 22–30, which lets getTurnIcon pick one by adding the exit number.
	 */
	public static final int kIconNone = 0;
	public static final int kIconLeftTurn = 1;
	public static final int kIconLeftForward = 2;
	public static final int kIconLeftBack = 3;
	public static final int kIconLeftStraight = 4;
	public static final int kIconRightTurn = 5;
	public static final int kIconRightForward = 6;
	public static final int kIconRightBack = 7;
	public static final int kIconRightStraight = 8;
	public static final int kIconStraight = 9;
	public static final int kIconKeepLeft = 10;
	public static final int kIconKeepRight = 11;
	public static final int kIconDStraight = 12;
	public static final int kIconDLeft = 13;
	public static final int kIconDRight = 14;
	public static final int kIconUTurn = 15;
	public static final int kIconTunnel = 16;
	public static final int kIconSA = 17;
	public static final int kIconToll = 18;
	public static final int kIconWaypoint = 19;
	public static final int kIconDestination = 20;
	public static final int kIconFerry = 21;
	public static final int kIconRoundaboutOutlet1 = 22;
	public static final int kIconRoundaboutOutlet2 = 23;
	public static final int kIconRoundaboutOutlet3 = 24;
	public static final int kIconRoundaboutOutlet4 = 25;
	public static final int kIconRoundaboutOutlet5 = 26;
	public static final int kIconRoundaboutOutlet6 = 27;
	public static final int kIconRoundaboutOutlet7 = 28;
	public static final int kIconRoundaboutOutlet8 = 29;
	public static final int kIconRoundaboutOutlet9 = 30;
	public static final int kIconCrossWalk = 31;
	public static final int kIconOverpass = 32;
	public static final int kIconUnderpass = 33;

	/**
	 * Passed as the direction argument of nativeSetOrigin when the caller supplies no bearing.
	 */
	public static final int kInvalidAzimuth = 511;
	/**
	 * Voice-type codes. onPlayAudioStream compares ttsType against kVoiceTypeGuide. These and the
	 * constants below are not final, so code elsewhere can reassign them.
	 */
	public static int kVoiceTypeGuide = 0;
	public static int kVoiceTypeSign = 2;
	public static int kVoiceTypeStraight = 3;
	public static int kVoiceTypeTraffic = 4;
	public static int kVoiceTypeOther = 5;
	public static int kVoiceTypeEEye = 1;

	public static int kPolicyLessTime = 0;

	public static int kSpeakerMaleChinese = 4;
	public static int kSpeakerFemaleChinese = 3;
	public static int kSpeakerBoyChinese = 5;
	public static int kSpeakerGirlChinese = 6;
	public static int kSpeakerFemaleCantonese = 15;
	
	/**
	 * Travel modes accepted by setTravelMode. The travelMode field copies kTravelByCar when each
	 * instance is constructed.
	 */
	public static int kTravelByCar = 1;
	public static int kTravelByWalking = 2;
	public static int kTravelByBike = 7;
	
	/**
	 * Guide prompt modes. kPromptModeNormal is the fallback that nativeGetGuidePromptMode returns
	 * when no mode has been stored.
	 */
	public static int kPromptModeUnknown = 0;
	public static int kPromptModeNormal = 1;
	public static int kPromptModeDetail = 2;
	public static int kPromptModeSimple = 3;
	
	/**
	 * Engine handle. It is the first argument of every wrapper; it is 0 before create() and is
	 * reset to 0 by release(), even if the release call throws.
	 */
	private long nativeHandle = 0;

	/**
	 * A null listener means the matching callbacks quietly drop their events.
	 */
	private IQNaviListener naviListener = null;
	private IQRoutingListener routingListener = null;
	private IQNoRouteListener noRouteListener = null;
	private OnHistoryRouteListener historyRouteListener = null;

	/**
	 * Built in create(). Until then setTransitGuideListener, updateLocation and the transit
	 * start/stop methods dereference null.
	 */
	private QHTransitNavigation transitNavigation = null;

	/**
	 * routeInfos and routeIds are filled together, in the same order, by a successful
	 * onRoutePlaned. Public methods that take a route index look it up in routeIds.
	 */
	private ArrayList<QHRouteInfo> routeInfos = new ArrayList<QHRouteInfo>();
	private ArrayList<String> routeIds = new ArrayList<String>();
	/**
	 * Snapshot of routeIds taken after a user-type plan. stopNavigation copies it back into
	 * routeIds.
	 */
	private ArrayList<String> userRouteIds = new ArrayList<String>();

	/**
	 * Id of the active route, or null before any route is activated. Every per-route query on the
	 * active route returns its empty result while this is null.
	 */
	private String routeId = null;
	/**
	 * simulating and navigating gate guide voice in onPlayAudioStream and decide which start call
	 * onRouteSwitched makes. transitNavigating and trackSimulating gate the transit matching in
	 * onMatchChanged.
	 */
	private boolean simulating = false;
	private boolean navigating = false;
	private boolean transitNavigating = false;
	private boolean trackSimulating = false;
	/**
	 * Segment index from the latest onMatchChanged, or -1 before the first match.
	 * onGuideInfoChanged starts its highway-exit search here.
	 */
	private int segmentIndex = -1;

	/**
	 * Route options cached on the Java side. Each setter writes both the field and the engine, and
	 * the getters read only the field.
	 */
	private int travelMode = kTravelByCar;
	private boolean avoidJam = false;
	private boolean avoidHighway = false;
	private boolean avoidFee = false;
	/**
	 * Last origin and destination handed to the engine, kept for the deprecated getters.
	 */
	private double originLon = 0.0;
	private double originLat = 0.0;
	private double destLon = 0.0;
	private double destLat = 0.0;
	/**
	 * Java copy of the waypoints sent to the engine, kept in the same order so getWayPoint(index)
	 * matches the engine's order.
	 */
	private ArrayList<LatLng> wayPoints = new ArrayList<LatLng>();

	/**
	 * guideImageEnable decides whether guide events look up images at all. The three prompt flags
	 * mirror what was last sent to the engine.
	 */
	private boolean guideImageEnable = true;
	private boolean eEyePromptEnable = true;
	private boolean trafficPromptEnable = true;
	private boolean guidePromptEnable = true;

	private VoicePlayer voicePlayer = new VoicePlayer();
	private TrafficVideoRequester trafficVideoController = new TrafficVideoRequester();

	/**
	 * One received guide-image reply. The fields start as empty strings rather than null, so the
	 * equals() comparisons in getJVCRes and getSignpostRes never meet null.
	 */
	final class GuideResource {
		public String routeKey = new String();
		public String routeSubKey = new String();
		public String resourceUrl = new String();
		public String resourceMd5 = new String();
	};

	private GuideResource jvcGuideResource = new GuideResource();
	private String jvcRequestKey = new String();
	private String jvcRequestSubKey = new String();
	private GuideResource signpostGuideResource = new GuideResource();
	private String signpostRequestKey = new String();
	private String signpostRequestSubKey = new String();

	/**
	 * The returned handle is stored in nativeHandle by create() and becomes the first argument of
	 * every other wrapper.
	 */
	private static long nativeCreateInstance(long appInstance,
			QHNavi navi, int serverType) { return NaviEngine.create(navi); }

	private static void nativeReleaseInstance(long appInstance,
			long handle) { NaviEngine.release(handle); }

	/**
	 * Most wrappers from here on resolve the handle with NaviEngine.of and write one named setting
	 * or field on the result.
	 */
	private boolean nativeSetSpeakerRole(long handle, int role) { return NaviEngine.of(handle).set("speakerRole", role); }

	private boolean nativeAddCustomRole(long handle, int role,
			String name) { return NaviEngine.of(handle).set("role" + role, name); }

	private void nativeSetGuidePromptEnable(long handle, boolean enable) { NaviEngine.of(handle).set("guidePrompt", enable); }

	private void nativeSetEEyePromptEnable(long handle, boolean enable) { NaviEngine.of(handle).set("eEyePrompt", enable); }

	private void nativeSetTrafficPromptEnable(long handle, boolean enable) { NaviEngine.of(handle).set("trafficPrompt", enable); }
	
	private void nativeSetGuidePromptMode(long handle, int mode) { NaviEngine.of(handle).set("promptMode", mode); }
	
	/**
	 * Reads the stored "promptMode" setting, using kPromptModeNormal as the default, and casts it
	 * to int.
	 */
	private int nativeGetGuidePromptMode(long handle) { return (int) NaviEngine.of(handle).setting("promptMode", kPromptModeNormal); }

	private void nativeActiveRoute(long handle, String routeId) { NaviEngine.of(handle).active = routeId; }

	private void nativeSetMove(long handle, int moveType) { NaviEngine.of(handle).mode = moveType; }

	private void nativePlayText(long handle, String text,
			boolean isPriority) { NaviEngine.of(handle).set("text", text); }

	private void nativeSetSaveGpsTrackEnable(long Instance,
			boolean enable) { NaviEngine.of(Instance).set("saveGpsTrack", enable); }

	private void nativeSetAvoidJam(long handle, boolean enable) { NaviEngine.of(handle).set("avoidJam", enable); }

	private void nativeSetAvoidHighway(long handle, boolean enable) { NaviEngine.of(handle).set("avoidHighway", enable); }

	private void nativeSetAvoidFee(long handle, boolean enable) { NaviEngine.of(handle).set("avoidFee", enable); }

	private void nativeSetSimuSpeed(long handle, int speed) { NaviEngine.of(handle).simulationSpeed = speed; }

	private void nativeSimuSpeedUp(long handle) { NaviEngine.of(handle).faster(10); }

	private void nativeSimuSpeedDown(long handle) { NaviEngine.of(handle).faster(-10); }

	private void nativeUpdateLocation(long handle, int state,
			double lon, double lat, float dir, float speed, float elvt,
			float accuracy, long time) { NaviEngine.of(handle).fix(lon, lat, speed); }

	private int nativeGetTrafficNearPoint(long handle, String routeId,
			double lon, double lat, int royalty) { return NaviEngine.of(handle).trafficNear(routeId, lon, lat, royalty); }

	private int nativeGetDistanceToEnd(long handle, String routeId,
			double lon, double lat, int royalty) { return NaviEngine.of(handle).distanceToEnd(routeId, lon, lat, royalty); }

	/**
	 * The result is read as {lon, lat}: getPointByDistance uses index 0 as longitude and index 1
	 * as latitude.
	 */
	private double[] nativeGetPointByDistance(long handle, String routeId,
			int distanceMeter) { return NaviEngine.of(handle).pointAt(routeId, distanceMeter); }

	/**
	 * LatLng.make takes latitude first, so lon and lat are swapped relative to this wrapper's own
	 * parameter order.
	 */
	private void nativeSetDestination(long handle, double lon,
			double lat, boolean extractNearestRoad) { NaviEngine.of(handle).destination = LatLng.make(lat, lon); }

	private void nativeSetOrigin(long handle, double lon, double lat, boolean extractNearestRoad, int direction, int span) { NaviEngine.of(handle).origin = LatLng.make(lat, lon); }

	/**
	 * Waypoints are appended, so the engine's list keeps the order of successive calls until
	 * nativeClearWayPoints empties it.
	 */
	private void nativeAddWayPoint(long handle, double lon, double lat) { NaviEngine.of(handle).wayPoints.add(LatLng.make(lat, lon)); }
	private void nativeSetPassedWayPoint(long handle, int waypointOrder) { NaviEngine.of(handle).set("passedWayPoint", waypointOrder); }
	private void nativeClearWayPoints(long handle) { NaviEngine.of(handle).wayPoints.clear(); }

	private void nativePlanRoute(long handle) { NaviEngine.of(handle).plan(); }

	private void nativePlanRouteWithoutDetail(long handle) { NaviEngine.of(handle).plan(); }
	private void nativePlanRouteWithoutShape(long handle) { NaviEngine.of(handle).plan(); }

	private void nativePlanRouteWithHistory(long handle, double startLon,
												   double startLat, double destLon,
												   double destLat, String routeId) { NaviEngine.of(handle).planBetween(startLon, startLat, destLon, destLat); }

	private boolean nativeGetNaviSegment(long handle, String routeId,
			int index, QHRouteSegment obj) { return NaviEngine.of(handle).segment(routeId, index, obj); }

	private QHNaviTrafficStatus[] nativeGetTrafficStatus(long handle,
			String routeId) { return NaviEngine.of(handle).traffic(routeId); }

	private void nativeGetForwardRouteBound(long handle, QHRouteBound obj) { NaviEngine.of(handle).forwardBound(obj); }

	private String nativeGetForwardRoadIds(long handle) { return NaviEngine.of(handle).forwardRoads(); }

	private void nativeGetRouteBound(long handle, String routeId, QHRouteBound obj) { NaviEngine.of(handle).bound(routeId, obj); }

	private void nativeStartNavi(long handle) { NaviEngine.of(handle).start(false); }

	private void nativeStartSimulate(long handle) { NaviEngine.of(handle).start(true); }

	private void nativePauseSimulate(long handle) { NaviEngine.of(handle).paused = true; }

	private void nativeResumeSimulate(long handle) { NaviEngine.of(handle).paused = false; }

	private void nativeStopSimulate(long handle) { NaviEngine.of(handle).stop(); }

	private void nativeStopNavi(long handle) { NaviEngine.of(handle).stop(); }

	private void nativeClearRoute(long handle) { NaviEngine.of(handle).clear(); }

	private void nativeSwitchRoute(long handle, String routeId) { NaviEngine.of(handle).switchTo(routeId); }

	private boolean nativeCancelPlan(long handle) { return NaviEngine.of(handle).cancel(); }

	private void nativeSwitchService(long Instance, boolean enable) { NaviEngine.of(Instance).set("service", enable); }

	private void nativeTrackOpen(long handle, String file) { NaviEngine.of(handle).set("track", file); }

	private void nativeTrackStart(long handle) { NaviEngine.of(handle).set("trackRunning", true); }

	private void nativeTrackPause(long handle) { NaviEngine.of(handle).set("trackRunning", false); }

	private String nativeTrackNext(long handle) { return NaviEngine.track(handle); }

	private void nativeTrackStop(long handle) { NaviEngine.of(handle).set("trackRunning", false); }

	private void nativeTrackClose(long handle) { NaviEngine.of(handle).set("track", null); }

	/**
	 * The stored setting is cast to boolean, with false when it has never been set.
	 */
	private boolean nativeIsOptimizeRouteAuto(long Instance) { return (boolean) NaviEngine.of(Instance).setting("optimizeRouteAuto", false); }

	private void nativeSetOptimizeRouteAuto(long Instance, boolean enable) { NaviEngine.of(Instance).set("optimizeRouteAuto", enable); }

	private void nativeSetRouteNum(long Instance, int num) { NaviEngine.of(Instance).routeNum = num; }

	private void nativeSwitchAvoidJamRoute(long Instance) { NaviEngine.of(Instance).set("avoidJamRoute", true); }

	private int nativeGetCurRoadCls(long Instance) { return NaviEngine.roadClass(Instance); }

	private void nativeRequestGuideRes(long handle, String apiKey,
			String subKey) { NaviEngine.of(handle).set("guideRes", apiKey + "/" + subKey); }

	/**
	 * The result is a flat array of interleaved longitude/latitude values, as onHistoryRoute reads
	 * it.
	 */
	private double[] nativeGetTrackPoints(long Instance, String dataId) { return NaviEngine.track(Instance); }

	private void nativeSetPolicy(long Instance, int policy) { NaviEngine.of(Instance).set("policy", policy); }

	/**
	 * The ETA and distance variants differ only in the flag passed to toWayPoints.
	 */
	private double[] nativeGetWayPointsETA(long Instance) { return NaviEngine.of(Instance).toWayPoints(true); }
	private double[] nativeGetWayPointsDistance(long Instance) { return NaviEngine.of(Instance).toWayPoints(false); }

	/**
	 * Leaves the voice player uninitialised until create() calls init on it.
	 */
	public QHNavi() {}

	/**
	 * Initialises the voice player with the server type. create() later calls init again with a
	 * category and a voice handler.
	 */
	public QHNavi(int serverType) {
		if (voicePlayer != null) {
			voicePlayer.init(serverType);
		}
	}

	/**
	 * Builds the icon in two stages. The maneuver code nct picks a base arrow, then certain guide
	 * types replace it. Example: guideType kGuideRoundabout with exitNum 3 gives 22 + 3 - 1 = 24,
	 * which is kIconRoundaboutOutlet3. With exitNum 0 a roundabout keeps the arrow chosen from
	 * nct.
	 */
	public static int getTurnIcon(int guideType, int nct, int exitNum) {
		int icon = 0;
		switch (nct) {
		case QHNavi.kLeftBack:
			icon = kIconLeftBack;
			break;
		case QHNavi.kLeftTurn:
			icon = kIconLeftTurn;
			break;
		case QHNavi.kLeftForward:
			icon = kIconLeftForward;
			break;
		case QHNavi.kLeftStraight:
			icon = kIconLeftStraight;
			break;
		case QHNavi.kUTurn:
			icon = kIconUTurn;
			break;
		case QHNavi.kRightTurn:
			icon = kIconRightTurn;
			break;
		case QHNavi.kRightForward:
			icon = kIconRightForward;
			break;
		case QHNavi.kRightStraight:
			icon = kIconRightStraight;
			break;
		case QHNavi.kRightBack:
			icon = kIconRightBack;
			break;
		case QHNavi.kStraight:
			icon = kIconStraight;
			break;
		case QHNavi.kDStraight:
			icon = kIconDStraight;
			break;
		case QHNavi.kDLeft:
			icon = kIconDLeft;
			break;
		case QHNavi.kDRight:
			icon = kIconDRight;
			break;
		case QHNavi.kKeepLeft:
			icon = kIconKeepLeft;
			break;
		case QHNavi.kKeepRight:
			icon = kIconKeepRight;
			break;
		// Any unknown maneuver code yields kIconNone (0).
		default:
			icon = 0;
			break;
		}
		// Guide types not listed here, such as kGuideCross, keep the arrow from the first switch.
		// kGuideSA and kGuidePA share kIconSA.
		switch (guideType) {
		case kGuideTunnel:
			icon = kIconTunnel;
			break;
		case kGuideSA:
		case kGuidePA:
			icon = kIconSA;
			break;
		case kGuideToll:
			icon = kIconToll;
			break;
		case kGuideRoundabout:
			if (exitNum > 0)
				icon = kIconRoundaboutOutlet1 + exitNum - 1;
			break;
		case kGuideWaypoint:
			icon = kIconWaypoint;
			break;
		case kGuideDestination:
			icon = kIconDestination;
			break;
		case kGuideFerry:
			icon = kIconFerry;
			break;
		case kGuideUnderpass:
			icon = kIconUnderpass;
			break;
		case kGuideOverpass:
			icon = kIconOverpass;
			break;
		}

		return icon;
	}

	public interface OnHistoryRouteListener {
		void onHistoryRoute(QHistoryRoute historyRoute);
	}

	/**
	 * This is an inner (non-static) class, so instances are tied to a QHNavi. onHistoryRoute
	 * creates them with the polyline built from track points.
	 */
	public class QHistoryRoute {
		public double startLon;
		public double startLat;
		public double destLon;
		public double destLat;
		public String routeId;
		public int totalDist;
		public int totalTime;
		public float maxSpeed;
		public float avgSpeed;
		public ArrayList<LatLng> polyline = new ArrayList<LatLng>();
	}

	protected void onAvoidJamAuto(int remindTime) {
		if (naviListener != null) naviListener.onAvoidJamAuto(remindTime);
	}

	protected void onOptionalRouteYawed(String id) {
		if (naviListener != null) naviListener.onOptionalRouteYawed(id);
	}

	/**
	 * Packs the flattened current- and next-sign arguments into two QHSignInfo objects. Nothing is
	 * built when no no-route listener is set.
	 */
	protected void onNoRouteWarnInfo(int curSignType, int curSignCrossType, int curSignSpeed,
			double curSignLon, double curSignLat, int nextSignType,
			int nextSignCrossType, int nextSignSpeed, double nextSignLon,
			double nextSignLat) {
		if(this.noRouteListener == null) return;
		
		QHSignInfo cursign = new QHSignInfo(curSignType, curSignCrossType, curSignSpeed, curSignLon, curSignLat);
		QHSignInfo nextsign = new QHSignInfo(nextSignType, nextSignCrossType, nextSignSpeed, nextSignLon, nextSignLat);
		
		this.noRouteListener.onNoRouteWarnInfo(cursign, nextsign);
	}
	
	/**
	 * inst must be non-null. An empty array reaches the listener as null, so listeners only have
	 * to check for null.
	 */
	protected void onNoRouteTrafficInfos(QHTrafficInstruction[] inst) {
		if(this.noRouteListener == null) return;
		
		if(inst.length > 0) 
		{
			this.noRouteListener.onNoRouteTrafficInfo(inst);
		}
		else 
		{
			this.noRouteListener.onNoRouteTrafficInfo(null);
		}
	}
	
	protected void onNoRouteTrafficInvalid() {
		if(this.noRouteListener == null) return;
		
		this.noRouteListener.onNoRouteTrafficInfo(null);
	}
	/**
	 * The arrays are parallel and must each hold at least guide.length entries. Only the first
	 * instruction receives the lons/lats shape arrays; the rest get null. An empty guide array
	 * reports null to the listener.
	 */
	protected void onNoRouteTrafficInfo(int[] guide, int[] nct, int[] exitCount,
			int[] rlCount, int[] rel, int[] congestion, double lons[], double lats[], String[] curNames, 
			String[] nextName, String[] directions) {
		if(this.noRouteListener == null) return;
		
		if(guide.length > 0) {
			QHTrafficInstruction[] traffic = new QHTrafficInstruction[guide.length];
			
			for (int i = 0; i < guide.length; i++) {
				
				if(i == 0) {
					traffic[i] = new QHTrafficInstruction(guide[i], nct[i], exitCount[i], rlCount[i], rel[i], congestion[i], curNames[i], nextName[i], directions[i], lons, lats, 0, 0);
				}
				else {
					traffic[i] = new QHTrafficInstruction(guide[i], nct[i], exitCount[i], rlCount[i], rel[i], congestion[i], curNames[i], nextName[i], directions[i], null, null, 0, 0);
				}
			}
			
			// When the first instruction's roadName is empty, the whole batch is dropped and the
			// listener hears nothing at all, not even null.
			if(!traffic[0].roadName.isEmpty())
			{
				this.noRouteListener.onNoRouteTrafficInfo(traffic);
			}
		}
		else {
			this.noRouteListener.onNoRouteTrafficInfo(null);
		}
	}
	
	/**
	 * Routes a resource reply by its key. The junction-view request is checked first, so if both
	 * pending keys equal jvcKey only the junction cache is filled. Replies matching neither
	 * pending key are discarded.
	 */
	protected void onGuideResResult(String jvcKey, String jvcSubKey,
			String jvcUrl, String jvcMD5) {

		if (jvcRequestKey.equals(jvcKey)) {
			jvcGuideResource.routeKey = jvcKey;
			jvcGuideResource.routeSubKey = jvcSubKey;
			jvcGuideResource.resourceUrl = jvcUrl;
			jvcGuideResource.resourceMd5 = jvcMD5;
		} else if (signpostRequestKey.equals(jvcKey)) {
			signpostGuideResource.routeKey = jvcKey;
			signpostGuideResource.routeSubKey = jvcSubKey;
			signpostGuideResource.resourceUrl = jvcUrl;
			signpostGuideResource.resourceMd5 = jvcMD5;
		}
	}

	/**
	 * Returns true only when the cached reply matches both key and subkey and the key is
	 * non-empty. Otherwise it requests the pair once, remembers it as pending and returns false; a
	 * later event for the same pair returns true once onGuideResResult has stored it. Example:
	 * ("A","1") first requests and returns false, and after the reply arrives ("A","1") returns
	 * true. An empty key never requests.
	 */
	private boolean getJVCRes(String jvcKey, String jvcSubKey) {
		if (jvcGuideResource.routeKey.equals(jvcKey)
				&& jvcGuideResource.routeSubKey.equals(jvcSubKey)
				&& !jvcKey.isEmpty()) {
			return true;
		} else if (!jvcKey.isEmpty()
				&& (!jvcKey.equals(jvcRequestKey) || !jvcSubKey
						.equals(jvcRequestSubKey))) {
			requestGuideRes(jvcKey, jvcSubKey);
			jvcRequestKey = jvcKey;
			jvcRequestSubKey = jvcSubKey;
		}

		return false;
	}

	/**
	 * Same request-once-then-cache logic as getJVCRes, using the signpost cache and pending pair.
	 */
	private boolean getSignpostRes(String signpostKey, String signpostSubKey) {
		if (signpostGuideResource.routeKey.equals(signpostKey)
				&& signpostGuideResource.routeSubKey.equals(signpostSubKey)
				&& !signpostKey.isEmpty()) {
			return true;
		} else if (!signpostKey.isEmpty()
				&& (!signpostKey.equals(signpostRequestKey) || !signpostSubKey
						.equals(signpostRequestSubKey))) {
			requestGuideRes(signpostKey, signpostSubKey);
			signpostRequestKey = signpostKey;
			signpostRequestSubKey = signpostSubKey;
		}

		return false;
	}

	private void requestGuideRes(String apiKey, String subKey) {
		nativeRequestGuideRes(nativeHandle, apiKey, subKey);
	}

	/**
	 * routeId is set before the engine is told, so queries made right after already use the new
	 * route.
	 */
	private void activeRoute(String id) {
		routeId = id;
		nativeActiveRoute(nativeHandle, routeId);
	}

	/**
	 * Out-of-range indexes are ignored. This includes any index when routeIds is empty.
	 */
	public void activeRoute(int index) {
		if (index >= 0 && index < routeIds.size()) {
			activeRoute(routeIds.get(index));
		}
	}

	/**
	 * The pending traffic-video request is cancelled first, so it does not outlive the route it
	 * was made for.
	 */
	private void switchRoute(String id) {
		if (trafficVideoController != null) {
			trafficVideoController.cancel();
		}
		
		nativeSwitchRoute(nativeHandle, id);
	}

	/**
	 * Returns false when there is no active route. The segment loops below stop at the first
	 * false, so this also ends them.
	 */
	private boolean getRouteSegment(int index, QHRouteSegment result) {
		if (routeId == null) {
			return false;
		}
		return nativeGetNaviSegment(nativeHandle, routeId, index, result);
	}

	private boolean getRouteSegment(String id, int index, QHRouteSegment result) {
		if (id == null) {
			return false;
		}
		return nativeGetNaviSegment(nativeHandle, id, index, result);
	}

	private String getForwardRoadIds() {
		return nativeGetForwardRoadIds(nativeHandle);
	}

	/**
	 * Picks a guide image in order: the junction view first, then the signpost. Because of the &&
	 * short-circuit, no resource is requested while guide images are disabled. When the junction
	 * view is missing, the URL and MD5 come from the signpost cache even if that lookup also
	 * fails.
	 */
	protected void onGuideInfoChanged(int len, int nct, int turnIcon,
			int roundaboutIndex, int rlCount, int relLen, int curRoadCls,
			int nextRoadCls, int laneCount, String curRoad,
			String admin, String nextRoad, boolean showImage,
			String jvcKey, String jvcSubKey, String signPostApiKey,
			String signPostSubKey, String signpostDesc, int laneNum,
			int[] laneArrow, int remainLength, int remainMinutes, int arriveHour,
			int arriveMinutes, double cameraCoorX, double cameraCoorY, String[] roadNames,
			int[] rightLaneNum, int[] leftLaneNum, int cameraType, int demoSpeedLimit, double curSegEndLon, double curSegEndLat) {
		
		boolean bJvcRes = isGuideImageEnable() && getJVCRes(jvcKey, jvcSubKey);
		String jvcUrl = jvcGuideResource.resourceUrl;
		String resourceMd5 = jvcGuideResource.resourceMd5;

		if (!bJvcRes) {
			bJvcRes = isGuideImageEnable()
					&& getSignpostRes(signPostApiKey, signPostSubKey);
			jvcUrl = signpostGuideResource.resourceUrl;
			resourceMd5 = signpostGuideResource.resourceMd5;
		}

		// showImage false hides the image but does not undo the request made above, so the
		// resource can still be cached for a later event.
		if (bJvcRes && !showImage) {
			bJvcRes = false;
		}

		// camera holds the last shape point of the next interchange or junction at or after
		// segmentIndex, or null if none exists.
		LatLng camera = new LatLng(0, 0);
		if(!getNextHighwayExit(segmentIndex, camera)) {
			camera = null;
		}
		
		QHGuideInfo guide = new QHGuideInfo(len, nct, turnIcon,
				roundaboutIndex, rlCount, relLen, curRoadCls, nextRoadCls,
				laneCount, curRoad, admin, nextRoad, signpostDesc, bJvcRes,
				jvcUrl, resourceMd5, laneArrow, laneNum, remainLength,
				remainMinutes, arriveHour, arriveMinutes, cameraCoorX, cameraCoorY, camera,
				roadNames, rightLaneNum, leftLaneNum, cameraType, demoSpeedLimit, curSegEndLon, curSegEndLat);
		if (naviListener != null) naviListener.onGuideInfoChanged(guide);
	}

	/**
	 * The location callback is suppressed during transit navigation. segmentIndex is updated after
	 * the listener runs, so a guide event that follows uses the new index. Transit matching runs
	 * only while both trackSimulating and transitNavigating are set.
	 */
	protected void onMatchChanged(int mode, int index, double lon, double lat,
			float heading, float azimuth) {
		QHNaviLocation location = new QHNaviLocation(mode, index, lon, lat,
				heading, azimuth);
		if (naviListener != null && !transitNavigating) {
			naviListener.onNaviLocationChanged(location);
		}

		segmentIndex = index;
		
		if (this.trackSimulating && this.transitNavigating) {
			transitNavigation.matchLocation(LatLng.make(lat, lon), heading, azimuth);
		}

		// With planned routes, the video request includes the forward road ids from the engine.
		// Without routes, only the position and heading are sent, with azimuth truncated to int.
		if (trafficVideoController.isRequestAllowed()) {
			if (routeIds.size() > 0) {
				trafficVideoController.requestWithRoads(lat, lon, heading, (int) azimuth, getForwardRoadIds());
			} else {
				trafficVideoController.requestVideo(lat, lon, heading, (int) azimuth);
			}
		}
	}
	
	/**
	 * Returns 0 when playback is skipped, the voice player's result when it plays, and -1 when
	 * there is no player. The listener is asked first, but guide-type voice is dropped whenever
	 * neither simulating nor navigating, whatever the listener said. Example: both flags false and
	 * ttsType 0 gives 0.
	 */
	protected int onPlayAudioStream(String text, int ttsType, int audioSize,
			byte[] audioData) {
		if (QHAppFactory.debug) {
			String msg = "========== text to play:" + text + ",audio size:" + audioData.length;
		}

		boolean shouldHandle = true;
		if (naviListener != null) {
			shouldHandle = naviListener.onPlayText(text, ttsType, audioSize);
		}
		
		if ((!simulating && !navigating) && ttsType == QHNavi.kVoiceTypeGuide)
			shouldHandle = false;
		
		if (!shouldHandle) {
			return 0;
		}

		if (voicePlayer != null) {
			return voicePlayer.play(text, audioData);
		}

		return -1;
	}

	/**
	 * Returns whatever NaviResLoader.Load returns for the text, buffer size, type and buffer.
	 * language is not passed on.
	 */
	protected int toLoadTtsResource(int language, String text, int buffersize,
			int ttstype, byte[] byte1) {
		int v = 0;
		v = NaviResLoader.Load(text, buffersize, ttstype, byte1);
		return v;
	}
	
	/**
	 * Reports 0 when there is no voice player.
	 */
	protected int toGetDuration(String txt) {
		int v = 0;
		if (this.voicePlayer != null) {
			v = this.voicePlayer.getDuration(txt);
		}

		return v;
	}

	protected void onRangeSpeedInfo(int stSegIndex, int endSegIndex,
			int rangeSpeed, int voiceType, double rangeStartLon,
			double rangeStartLat) {
		if (naviListener != null) {
			naviListener.onRangeSpeedLimit(stSegIndex, endSegIndex, rangeSpeed,
					voiceType, rangeStartLon, rangeStartLat);
		}
	}

	protected void onTarget(float leftDistance) {
		if (naviListener != null) naviListener.onArrivedDest(leftDistance);
	}

	/**
	 * Success needs ROUTE_SUCCESS and at least one id. Only then are routeIds and routeInfos
	 * replaced, in matching order, from the parallel arrays. On failure the previous lists stay as
	 * they were.
	 */
	protected void onRoutePlaned(long tempId, int options, int shape,
			int errCode, double startLon, double startLat, double destLon,
			double destLat, String[] ids, int[] lengths, int[] durations,
			int[] tolls, int[] lightNums, String[] labels) {
		if (errCode == QHRouteErrorCode.ROUTE_SUCCESS && ids.length > 0) {
			routeIds.clear();
			routeInfos.clear();

			QHRouteInfo[] routes = new QHRouteInfo[ids.length];
			for (int index = 0; index < ids.length; index++) {
				routes[index] = new QHRouteInfo(ids[index], lengths[index],
						durations[index], tolls[index], lightNums[index],
						labels[index]);
				routeIds.add(ids[index]);
				routeInfos.add(routes[index]);
			}

			if (routingListener != null) {
				routingListener.onRoutePlanSuccess(tempId, options, routes);
			}
		} else {
			if (routingListener != null) {
				routingListener.onRoutePlanFail(options, errCode);
			}
		}

		// The user snapshot is taken from routeIds as it stands after the branch above, so after a
		// failed user plan it copies the older list.
		if (options == QHRouteInfo.kPlanTypeUser) {
			userRouteIds.clear();
			userRouteIds.addAll(routeIds);
		}

		// Always activates index 0. After a failure this reactivates the first previous route, or
		// does nothing if there were none.
		activeRoute(0);
	}

	/**
	 * Points come back interleaved as lon, lat, so point i uses points[2i] as longitude and
	 * points[2i+1] as latitude. An odd trailing value is ignored: a length of 5 gives 2 points.
	 */
	protected void onHistoryRoute(double startLon, double startLat, double destLon, double destLat, String routeId, int totalDist, int totalTime, double maxSpeed, double avgSpeed) {
		QHistoryRoute route = new QHistoryRoute();
		route.startLon = startLon;
		route.startLat = startLat;
		route.destLon = destLon;
		route.destLat = destLat;
		route.routeId = routeId;
		route.totalDist = totalDist;
		route.totalTime = totalTime;
		route.maxSpeed = (float)maxSpeed;
		route.avgSpeed = (float)avgSpeed;
		
		final double[] points = getTrackPoints(routeId);
		if(points != null) {
			for(int i = 0; i < points.length/2; i++) {
				route.polyline.add(LatLng.make(points[2*i+1], points[2*i]));
			}
		}
		
		if (historyRouteListener != null) {
			historyRouteListener.onHistoryRoute(route);
		}
	}
	
	protected void onTrafficUpdated(int routeFramePos) {
		if (routingListener != null) {
			routingListener.onTrafficUpdated();
		}
	}

	/**
	 * The listener is told first, then the id becomes the active route and switchRoute is issued
	 * for it.
	 */
	protected void onSwitchOptionalRoute(String id) {
		if (naviListener != null) {
			naviListener.onSwitchOptionalRoute(id);
		}

		activeRoute(id);
		switchActiveRoute();
	}

	protected void onYawed() {
		if (naviListener != null) naviListener.onYawed();
	}

	/**
	 * Restarts guidance in the current mode. simulating wins if both flags are set, and nothing
	 * starts if neither is. startNavigation and startSimulation only set a flag and switch routes;
	 * the start calls this class issues are these.
	 */
	protected void onRouteSwitched(String dataId) {
		if (simulating) {
			nativeStartSimulate(nativeHandle);
		} else if (navigating) {
			nativeStartNavi(nativeHandle);
		}
	}

	/**
	 * Marks the waypoint as passed in the engine before notifying the listener.
	 */
	protected void onWayPoint(int index) {
		nativeSetPassedWayPoint(nativeHandle, index);
		if (naviListener != null) naviListener.onWayPoint(index);
	}

	/**
	 * Uses category 2 and no voice handler. Any exception is printed and 0 is returned, leaving
	 * nativeHandle unchanged.
	 */
	public long create() {
		try {
			return create(QHAppFactory.getSingletonInstance(), 2, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public long create(int category, AudioPlayerForTTS voiceHandler) {
		try {
			long instanceHandle = QHAppFactory.getSingletonInstance();
			return create(instanceHandle, category, voiceHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * The voice player is initialised before the handle is created, and transitNavigation is built
	 * last because it takes this object.
	 */
	@Deprecated
	public long create(long appInstance, int category, AudioPlayerForTTS voiceHandler) {
		if (voicePlayer != null) {
			voicePlayer.init(category, voiceHandler);
		}
		
		nativeHandle = nativeCreateInstance(appInstance, this, category);
		transitNavigation = new QHTransitNavigation(this);
		return nativeHandle;
	}

	/**
	 * If the singleton lookup throws, release still goes ahead with appInstance 0.
	 */
	public void release() {
		long instanceHandle = 0;
		try {
			instanceHandle = QHAppFactory.getSingletonInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		release(instanceHandle);
	}
	
	@Deprecated
	public void release(long appInstance) {
		try {
			if (voicePlayer != null) voicePlayer.release();
			nativeReleaseInstance(appInstance, nativeHandle);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		nativeHandle = 0;
	}
	
	public void switchActiveRoute() {
		switchRoute(routeId);
	}

	/**
	 * Treats the route as passing through the point when the engine returns anything other than -1
	 * for a 10-unit search range, the same range unit that geTrafficStatusNearPoint takes as
	 * meters.
	 */
	@Deprecated
	public boolean isPointOnRoute(double lon, double lat) {
		if (routeId == null) {
			return false;
		}

		int result = nativeGetTrafficNearPoint(nativeHandle, routeId, lon, lat,
				10);
		if (result == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns -1 without a route, otherwise the engine's value.
	 */
	@Deprecated
	public int geTrafficStatusNearPoint(double lon, double lat, int meter) {
		if (routeId == null) {
			return -1;
		}
		return nativeGetTrafficNearPoint(nativeHandle, routeId, lon, lat, meter);
	}

	/**
	 * Returns -1 when there is no active route.
	 */
	@Deprecated
	public int getDistanceToEnd(double lon, double lat) {
		if (routeId != null) {
			return nativeGetDistanceToEnd(nativeHandle, routeId, lon, lat, 10);
		}
		return -1;
	}

	/**
	 * Returns null when there is no route, or when either coordinate is exactly 0.0.
	 */
	@Deprecated
	public LatLng getPointByDistance(int distanceMeter) {
		if (routeId != null) {
			double coor[] = nativeGetPointByDistance(nativeHandle, routeId,
					distanceMeter);
			if (coor[0] != 0.0 && coor[1] != 0.0) {
				return LatLng.make(coor[1], coor[0]);
			}
		}

		return null;
	}

	@Deprecated
	public double getDestinationLon() {
		return destLon;
	}

	@Deprecated
	public double getDestinationLat() {
		return destLat;
	}

	@Deprecated
	public double getOriginLon() {
		return originLon;
	}

	@Deprecated
	public double getOriginLat() {
		return originLat;
	}

	public void setGuideImageEnable(boolean enable) {
		guideImageEnable = enable;
	}

	public boolean isGuideImageEnable() {
		return guideImageEnable;
	}

	public boolean isEEyePromptEnable() {
		return eEyePromptEnable;
	}

	public boolean isTrafficPromptEnable() {
		return trafficPromptEnable;
	}

	/**
	 * Reports disabled when there is no voice player.
	 */
	public boolean isVoicePromptEnable() {
		if (voicePlayer != null) {
			return voicePlayer.isEnabled();
		}
		return false;
	}

	/**
	 * Both sides must accept the role. Because of the && short-circuit, the engine is not changed
	 * if the voice player rejects it.
	 */
	public boolean setSpeakerRole(int role) {
		boolean b = false;
		if (voicePlayer != null) {
			b = voicePlayer.setSpeakerRole(role)
					&& nativeSetSpeakerRole(nativeHandle, role);
		}
		return b;
	}

	/**
	 * As in setSpeakerRole, the engine is only told about the file after the voice player has
	 * accepted it.
	 */
	public boolean addCustomResFile(int role, String file) {
		boolean b = false;
		if (voicePlayer != null) {
			b = voicePlayer.addCustomRole(role, file)
					&& nativeAddCustomRole(nativeHandle, role, file);
		}
		return b;
	}

	@Deprecated
	public void setVoiceVolume(float volume) {
		if (voicePlayer != null) {
			voicePlayer.setVolume(volume);
		}
	}

	public void setVoicePromptEnable(boolean enable) {
		if (voicePlayer != null) {
			voicePlayer.setEnabled(enable);
		}
	}
	
	/**
	 * Caches the flag and forwards it to the engine, so isGuidePromptEnable does not query the
	 * engine.
	 */
	public void setGuidePromptEnable(boolean enable) {
		guidePromptEnable = enable;
		nativeSetGuidePromptEnable(nativeHandle, enable);
	}
	public boolean isGuidePromptEnable() {
		return guidePromptEnable;
	}
	
	/**
	 * The mode is not cached here; getGuidePromptMode reads it back from the engine.
	 */
	public void setGuidePromptMode(int mode) {
		nativeSetGuidePromptMode(nativeHandle, mode);
	}
	
	public int getGuidePromptMode() {
		return nativeGetGuidePromptMode(nativeHandle);
	}

	public void setEEyePromptEnable(boolean enable) {
		eEyePromptEnable = enable;
		nativeSetEEyePromptEnable(nativeHandle, enable);
	}

	public void setTrafficPromptEnable(boolean enable) {
		trafficPromptEnable = enable;
		nativeSetTrafficPromptEnable(nativeHandle, enable);
	}

	public void setNaviListener(IQNaviListener listener) {
		naviListener = listener;
	}
	
	public void setNoRouteListener(IQNoRouteListener listener) {
		noRouteListener = listener;
	}

	public void setRoutingListener(IQRoutingListener listener) {
		routingListener = listener;
	}

	public void setOnHistoryRouteListener(OnHistoryRouteListener listener) {
		historyRouteListener = listener;
	}

	/**
	 * The mode is cached for getTravelMode and sent to the engine as its move type.
	 */
	public void setTravelMode(int mode) {
		travelMode = mode;
		nativeSetMove(nativeHandle, mode);
	}

	public int getTravelMode() {
		return travelMode;
	}

	@Deprecated
	public void setSaveGpsTrackEnable(boolean enable) {
		nativeSetSaveGpsTrackEnable(nativeHandle, enable);
	}

	public void setAvoidJam(boolean avoidJam) {
		this.avoidJam = avoidJam;
		nativeSetAvoidJam(nativeHandle, avoidJam);
	}

	public boolean isAvoidJam() {
		return avoidJam;
	}

	public void setAvoidHighway(boolean avoidHighway) {
		this.avoidHighway = avoidHighway;
		nativeSetAvoidHighway(nativeHandle, avoidHighway);
	}

	public boolean isAvoidHighway() {
		return avoidHighway;
	}

	public void setAvoidFee(boolean avoidFee) {
		this.avoidFee = avoidFee;
		nativeSetAvoidFee(nativeHandle, avoidFee);
	}

	public boolean isAvoidFee() {
		return avoidFee;
	}

	public void setSimulationSpeed(int simuSpeed) {
		nativeSetSimuSpeed(nativeHandle, simuSpeed);
	}

	@Deprecated
	public void speedUpSimulation() {
		nativeSimuSpeedUp(nativeHandle);
	}

	@Deprecated
	public void slowDownSimulation() {
		nativeSimuSpeedDown(nativeHandle);
	}

	@Deprecated
	public void trackSimuOpen(String rootDirectory) {
		nativeTrackOpen(nativeHandle, rootDirectory);
	}

	/**
	 * trackSimulating must be true for onMatchChanged to forward matches to transit navigation.
	 * trackSimuStop clears it.
	 */
	@Deprecated
	public void trackSimuStart() {
		trackSimulating = true;
		nativeTrackStart(nativeHandle);
	}

	@Deprecated
	public void trackSimuPause() {
		nativeTrackPause(nativeHandle);
	}

	@Deprecated
	public String trackSimuNext() {
		return nativeTrackNext(nativeHandle);
	}

	@Deprecated
	public void trackSimuStop() {
		trackSimulating = false;
		nativeTrackStop(nativeHandle);
	}

	@Deprecated
	public void trackSimuClose() {
		nativeTrackClose(nativeHandle);
	}

	public void setTrafficVideoType(int type) {
		trafficVideoController.setDataType(type);
	}

	public void setTrafficVideoRange(int range) {
		trafficVideoController.setRange(range);
	}

	public void setTrafficVideoCount(int count) {
		trafficVideoController.setCount(count);
	}

	public void setTrafficVideoWithin(long range) {
		trafficVideoController.setWithinSeconds(range);
	}

	public void setTrafficVideoListener(IQTrafficVideoListener listener) {
		trafficVideoController.setListener(listener);
	}

	public void setTransitGuideListener(IQTransitGuideListener listener) {
		transitNavigation.setGuideListener(listener);
	}

	public void SwitchService(boolean on) {
		nativeSwitchService(nativeHandle, on);
	}

	public void clearRoute() {
		nativeClearRoute(nativeHandle);
	}

	/**
	 * isStart is passed to the engine as its extractNearestRoad flag.
	 */
	public void setDestination(LatLng latlng, boolean isStart) {
		setDestination(latlng.longitude, latlng.latitude, isStart);
	}

	@Deprecated
	public void setDestination(double lon, double lat, boolean isStart) {
		nativeSetDestination(nativeHandle, lon, lat, isStart);
		destLon = lon;
		destLat = lat;
	}
	
	public void setOrigin(LatLng latlng, boolean isStart) {
		setOrigin(latlng.longitude, latlng.latitude, isStart);
	}
	
	@Deprecated
	public void setOrigin(double lon, double lat, boolean isStart) {
		// With no bearing known, the direction is kInvalidAzimuth and the span is 0.
		nativeSetOrigin(nativeHandle, lon, lat, isStart, kInvalidAzimuth, 0);
		originLon = lon;
		originLat = lat;
	}
	
	public void setOrigin(LatLng latlng, float accy, int bearing) {
		setOrigin(latlng.longitude, latlng.latitude, accy, bearing);
	}
	
	@Deprecated
	public void setOrigin(double lon, double lat, float accy, int bearing) {
		// extractNearestRoad is always true here, and the accuracy is truncated to int before it
		// is passed.
		nativeSetOrigin(nativeHandle, lon, lat, true, (int) accy, bearing);
		originLon = lon;
		originLat = lat;
	}
	
	/**
	 * Clears both the Java list and the engine list, then sends each point in order, so indexes
	 * match getWayPoint.
	 */
	public void setWayPoints(ArrayList<LatLng> wayPoints) {
		clearWayPoints();
		this.wayPoints.addAll(wayPoints);
		for (int i = 0; i < wayPoints.size(); i++) {
			nativeAddWayPoint(nativeHandle, wayPoints.get(i).longitude,
					wayPoints.get(i).latitude);
		}
	}

	public void setWayPointPassed(int index) {
		nativeSetPassedWayPoint(nativeHandle, index);
	}
	
	public void clearWayPoints() {
		wayPoints.clear();
		nativeClearWayPoints(nativeHandle);
	}
	
	/**
	 * Returns null for an out-of-range index instead of throwing.
	 */
	public LatLng getWayPoint(int index) {
		if (index >= 0 && index < wayPoints.size()) {
			return wayPoints.get(index);
		} else {
			return null;
		}
	}
	
	public double[] getWayPointsDistance() {
		return nativeGetWayPointsDistance(nativeHandle);
	}
	
	public double[] getWayPointsETA() {
		return nativeGetWayPointsETA(nativeHandle);
	}
	
	/**
	 * Returns the field itself, so changes the caller makes affect getWayPoint but are not sent to
	 * the engine.
	 */
	public ArrayList<LatLng> getWayPoints() {
		return wayPoints;
	}
	
	public void planRoute() {
		nativePlanRoute(nativeHandle);
	}

	public void planRouteWithoutDetail() {
		nativePlanRouteWithoutDetail(nativeHandle);
	}
	
	public void planRouteWithoutShape() {
		nativePlanRouteWithoutShape(nativeHandle);
	}
	
	@Deprecated
	public void planRoute(QHistoryRoute historyRoute) {
		nativePlanRouteWithHistory(nativeHandle, historyRoute.startLon, historyRoute.startLat, 
								   historyRoute.destLon, historyRoute.destLat, historyRoute.routeId);
	}
	
	public void playText(String text, boolean isPriority) {
		nativePlayText(nativeHandle, text, isPriority);
	}

	public void switchAvoidJamRoute() {
		nativeSwitchAvoidJamRoute(nativeHandle);
	}

	/**
	 * Every fix goes to the engine and then to transitNavigation, so create() must have run.
	 */
	@Deprecated
	public void updateLocation(int mode, double lon, double lat, float heading,
			float speed, float altitude, float accuracy, long time) {
		nativeUpdateLocation(nativeHandle, mode, lon, lat, heading, speed,
				altitude, accuracy, time);

		transitNavigation.matchLocation(LatLng.make(lat, lon), heading, speed);
	}
	
	/**
	 * Unpacks the Location, casting its altitude to float to fit the engine call.
	 */
	public void updateLocation(int mode, Location location) {
		this.updateLocation(mode, location.getLongitude(), location.getLatitude(), location.getBearing(),
				location.getSpeed(), (float) location.getAltitude(), location.getAccuracy(), location.getTime());
	}

	public String getRouteID() {
		return routeId;
	}

	/**
	 * Fetches segments 0, 1, 2, … until the engine reports none. The list is empty when there is
	 * no active route.
	 */
	public ArrayList<QHRouteSegment> getRouteSegList() {
		ArrayList<QHRouteSegment> segments = new ArrayList<QHRouteSegment>();
		for (int index = 0;; index++) {
			QHRouteSegment segment = new QHRouteSegment();
			if (!getRouteSegment(index, segment)) {
				return segments;
			}
			segments.add(segment);
		}
	}
	
	/**
	 * Sums red lights over every segment of the active route, stopping at the first missing
	 * segment. The result is 0 without a route.
	 */
	public int getTrafficLightNum() {
		int numLightsInRoute = 0;
		for (int index = 0;; index++) {
			QHRouteSegment segment = new QHRouteSegment();
			if (getRouteSegment(index, segment)) {
				numLightsInRoute += segment.getRedLightNum();
			} else {
				break;
			}
		}

		return numLightsInRoute;
	}

	/**
	 * Does the same as getTrafficLightNum() for the candidate route at index. An out-of-range
	 * index gives 0.
	 */
	public int getTrafficLightNum(int index) {
		int numLightsInRoute = 0;
		if (index >= 0 && index < routeIds.size()) {
			String id = routeIds.get(index);
			for (int segmentIndex = 0;; segmentIndex++) {
				QHRouteSegment segment = new QHRouteSegment();
				if (getRouteSegment(id, segmentIndex, segment)) {
					numLightsInRoute += segment.getRedLightNum();
				} else {
					break;
				}
			}
		}

		return numLightsInRoute;
	}

	/**
	 * Returns null for an out-of-range index.
	 */
	public QHNaviTrafficStatus[] getTrafficStatus(int index) {
		if (index >= 0 && index < routeIds.size()) {
			String id = routeIds.get(index);
			return nativeGetTrafficStatus(nativeHandle, id);
		}
		
		return null;
	}

	/**
	 * Smooths the engine's array in place. The engine must return a non-null array when a route is
	 * active.
	 */
	public QHNaviTrafficStatus[] getTrafficStatus() {
		if (routeId == null) {
			return null;
		}

		QHNaviTrafficStatus[] resultAll = null;
		resultAll = nativeGetTrafficStatus(nativeHandle, routeId);

		// Forward pass: a piece with unknown status and length below 200 takes the next piece's
		// status if that one is known. Example: [unknown 150, status 2, unknown 100] becomes [2,
		// 2, unknown 100].
		for (int i = 0; i < resultAll.length - 1; i++) {
			if (resultAll[i].getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusUnknown
					&& resultAll[i].getLength() < 200 ){
				if (resultAll[i+1].getTrafficStatus() != QHNaviTrafficStatus.kTrafficStatusUnknown) {
					resultAll[i].setTrafficStatus(resultAll[i+1].getTrafficStatus());
				}
			}
		}
		// Backward pass: the same rule, using the previous piece, so it sees results of the
		// forward pass. Continuing the example, the last piece becomes 2, giving [2, 2, 2].
		for (int j = resultAll.length-1; j > 0; j--) {
			if (resultAll[j].getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusUnknown
					&& resultAll[j].getLength() < 200 ){
				if (resultAll[j-1].getTrafficStatus() != QHNaviTrafficStatus.kTrafficStatusUnknown) {
					resultAll[j].setTrafficStatus(resultAll[j-1].getTrafficStatus());
				}
			}
		}
		
		return resultAll;
	}
	
	/**
	 * Merges consecutive pieces with equal status into new objects with summed lengths. Example:
	 * [1/100, 1/50, 3/200] gives [1/150, 3/200]. No route, or an empty array, gives an empty list.
	 */
	public List<QHNaviTrafficStatus> getMergedTrafficStatus() {
		List<QHNaviTrafficStatus> list = new ArrayList<>();
		QHNaviTrafficStatus[] resultAll = this.getTrafficStatus();
		if (resultAll != null) {
			int status = 0;
			int len = 0;
			QHNaviTrafficStatus curTrafficStatus = null;
			for (int i = 0; i < resultAll.length; i++) {
				if (curTrafficStatus == null) {
					curTrafficStatus = new QHNaviTrafficStatus();
					status = resultAll[i].getTrafficStatus();
					len = resultAll[i].getLength();
					curTrafficStatus.setLength(len);
					curTrafficStatus.setTrafficStatus(status);
				} else {
					if (status != resultAll[i].getTrafficStatus()) {
						list.add(curTrafficStatus);
						curTrafficStatus = new QHNaviTrafficStatus();
						status = resultAll[i].getTrafficStatus();
						len = resultAll[i].getLength();
						curTrafficStatus.setLength(len);
						curTrafficStatus.setTrafficStatus(status);
					} else {
						len += resultAll[i].getLength();
						curTrafficStatus.setLength(len);
					}
				}

				// The open piece is only added when the loop meets a new status or reaches the
				// last element, so this adds the final run.
				if (i == resultAll.length - 1) {
					list.add(curTrafficStatus);
				}
			}
		}
		return list;
	}
	
	/**
	 * Walks the merged pieces from the last one backwards, subtracting lengths until distance
	 * falls inside a piece. Example: [A 300, B 200] with distance 250: B fails (250 > 200), 50
	 * remains, and A holds it, so result gets A and length 50, and 0 is returned. A distance of 0
	 * or less, or beyond the total, gives -1.
	 */
	public int getCurrentTrafficStatus(int distance, QHNaviTrafficStatus result) {
		int length = distance;
		List<QHNaviTrafficStatus> list = getMergedTrafficStatus();
		if (list == null || list.size() == 0) {
			return -1;
		}
		for (int i = list.size() - 1; i >= 0; i--) {
			if (length <= list.get(i).getLength() && length > 0) {
				result.setTrafficStatus(list.get(i).getTrafficStatus());
				result.setLength(length);
				return i;
			}
			length -= list.get(i).getLength();
		}
		return -1;
	}

	/**
	 * Trims the merged list from its end: pieces fully inside distance keep their length, the
	 * piece where it runs out is cut, and earlier pieces drop to 0. Example: [A 300, B 200] with
	 * 250 gives [A 50, B 200], and with 100 gives [A 0, B 100]. An empty list gives null.
	 */
	public List<QHNaviTrafficStatus> getRestTrafficStatus(int distance) {
		int length = distance;
		List<QHNaviTrafficStatus> list = getMergedTrafficStatus();
		if (list == null || list.size() == 0) {
			return null;
		}
		for (int i = list.size() - 1; i >= 0; i--) {
			if (length < 0) {
				list.get(i).setLength(0);
			} else if (length < list.get(i).getLength()) {
				list.get(i).setLength(length);
			}
			length -= list.get(i).getLength();

		}
		return list;
	}

	public double[] getTrackPoints(String dataId) {
		return nativeGetTrackPoints(nativeHandle, dataId);
	}

	/**
	 * Finds the active route's entry in routeInfos by id. It returns 0 without a route or match.
	 */
	public int getRouteDistance() {
		if (routeId != null) {
			for (int i = 0; i < routeInfos.size(); i++) {
				if (routeInfos.get(i).getRouteId().equals(routeId)) {
					return routeInfos.get(i).getTotalDistance();
				}
			}
		}
		return 0;
	}

	/**
	 * Always returns an object; it stays as a fresh, unfilled bound when the index is out of
	 * range.
	 */
	public QHRouteBound getRouteBound(int index) {
		QHRouteBound bound = new QHRouteBound();
		if (index >= 0 && index < routeIds.size()) {
			String id = routeIds.get(index);
			nativeGetRouteBound(nativeHandle, id, bound);
		}
		return bound;
	}

	/**
	 * Reports whether the engine filled the bound, so getRouteBound() can skip routes without one.
	 */
	private boolean getRouteBound(int index, QHRouteBound bound) {
		if (index >= 0 && index < routeIds.size()) {
			String id = routeIds.get(index);
			nativeGetRouteBound(nativeHandle, id, bound);
		}

		return !bound.isEmpty();
	}

	public QHRouteBound getForwardRouteBound() {
		if (routeId == null) {
			return null;
		}
		QHRouteBound result = new QHRouteBound();
		nativeGetForwardRouteBound(nativeHandle, result);
		return result;
	}
	
	/**
	 * Unions the bounds of all candidate routes, skipping empty ones. It returns null when none
	 * has a bound, and any exception is printed while the partial union is kept.
	 */
	public QHRouteBound getRouteBound() {
		QHRouteBound bound = null;
		try {
			for (int i = 0; i < routeIds.size(); i++) {
				QHRouteBound item = new QHRouteBound();
				boolean success = getRouteBound(i, item);
				if (success) {
					if (i == 0 || bound == null) {
						bound = item;
					} else {
						bound.union(item);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bound;
	}
	@Deprecated
	public void setPolicy(int pol){
		nativeSetPolicy(nativeHandle,pol);
	}
	
	public void setRouteNum(int num){
		nativeSetRouteNum(nativeHandle,num);
	}
	
	/**
	 * Does nothing without an active route. Queued voice and the pending video request are
	 * dropped, and navigating is set before switchRoute so onRouteSwitched picks the navigation
	 * start.
	 */
	public void startNavigation() {
		if (routeId == null) {
			return;
		}
		
		discardCurrentVoice();

		if (trafficVideoController != null) {
			trafficVideoController.cancel();
		}

		navigating = true;
		switchRoute(routeId);
	}

	public void discardCurrentVoice() {
		if (voicePlayer != null) {
			voicePlayer.discardCurrentVoice();
		}
	}
	
	/**
	 * Resets routeIds to the last user-plan snapshot, so candidate indexes after stopping refer to
	 * the user's routes.
	 */
	public void stopNavigation() {
		navigating = false;
		nativeStopNavi(nativeHandle); 

		if (trafficVideoController != null) {
			trafficVideoController.cancel();
		}

		routeIds.clear();
		routeIds.addAll(userRouteIds);
	}

	/**
	 * Mirrors startNavigation, but sets simulating so onRouteSwitched starts a simulation.
	 */
	public void startSimulation() {
		if (routeId == null) {
			return;
		}

		discardCurrentVoice();

		if (trafficVideoController != null) {
			trafficVideoController.cancel();
		}

		simulating = true;
		switchRoute(routeId);
	}

	public void pauseSimulation() {
		nativePauseSimulate(nativeHandle);
	}

	public void resumeSimulation() {
		nativeResumeSimulate(nativeHandle);
	}

	public void stopSimulation() {
		simulating = false;

		if (trafficVideoController != null) {
			trafficVideoController.cancel();
		}

		nativeStopSimulate(nativeHandle);
	}

	/**
	 * Traffic and electronic-eye prompts are turned off for the transit route through the normal
	 * setters, so the cached flags change too.
	 */
	public void startTransitNavigation(QHTransitRoute route) {
		transitNavigating = true;
		transitNavigation.setRoute(route);

		setTrafficPromptEnable(false);
		setEEyePromptEnable(false);
	}

	/**
	 * Turns both prompts back on, whatever they were before transit navigation began.
	 */
	public void stopTransitNavigation() {
		transitNavigating = false;
		transitNavigation.reset();

		setTrafficPromptEnable(true);
		setEEyePromptEnable(true);
	}

	/**
	 * Scans the active route's segments from segmentIndex onwards and stops at the first missing
	 * segment. The first interchange or junction segment writes its last shape point into
	 * coordinate (latitude, longitude) and returns true.
	 */
	public boolean getNextHighwayExit(int segmentIndex, LatLng coordinate) {
		if (routeId == null) {
			return false;
		}
		
		for(int index = segmentIndex;; index++) {
			QHRouteSegment seg = new QHRouteSegment();
			if(getRouteSegment(index, seg)) {
				if(seg.getGuideType() == QHNavi.kGuideIC || seg.getGuideType() == QHNavi.kGuideJCT) {
					List<LatLng> coords = seg.getShapes();
					int last = coords.size() - 1;
					coordinate.set(coords.get(last).latitude, coords.get(last).longitude);
					return true;
				}
			} else {
				break;
			}
		}
		
		return false;
	}
	
	public boolean cancelPlan() {
		return nativeCancelPlan(nativeHandle);
	}

	public boolean isOptimizeRouteAuto() {
		return nativeIsOptimizeRouteAuto(nativeHandle);
	}

	public void setOptimizeRouteAuto(boolean enable) {
		nativeSetOptimizeRouteAuto(nativeHandle, enable);
	}
}
