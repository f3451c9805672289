package com.norbelix.mobile.lbs.map;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

/**
 * Thin static bindings to the native map library. The first long of most calls is the native map
 * handle it acts on; MapView passes a view's nativeMap here.
 */
class MapJNI {
	static {
		// Only Exception is caught, so an Error thrown while loading still escapes and fails
		// initialisation of this class.
		try {
			QHAppFactory.loadLibrary("qhappmap");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static native void initContext(long paramLong);

	static native void releaseContext(long paramLong);

	/**
	 * Returns the handle that the other calls take as their first argument.
	 */
	static native long nativeCreateInstance(long paramLong, MapCtrl paramMapCtrl, float paramFloat1, int paramInt1, double paramDouble1, double paramDouble2, float paramFloat2, String paramString1,
			String paramString2);

	static native void nativeZoomOut(long paramLong);

	static native void nativeZoomIn(long paramLong);

	static native void nativeReleaseInstance(long paramLong1, long paramLong2);

	static native void nativeRenderFrame(long paramLong);

	static native void nativeBind(long paramLong1, long paramLong2);

	static native void nativeUnbind(long paramLong1, long paramLong2);

	static native void nativeSetViewport(long paramLong, int paramInt1, int paramInt2, int paramInt3, int paramInt4);

	/**
	 * MapView passes 1 when it pauses and 0 when it resumes.
	 */
	static native void changeMode(long paramLong, int paramInt);

	static native void setSkyHeight(long paramLong, int paramInt);

	static native void moveTo(long paramLong, double paramDouble1, double paramDouble2, int paramInt1, int paramInt2, int paramInt3, int paramInt4);

	static native void setCompassMode(long paramLong, int paramInt);

	static native void changeStyle(long paramLong, String paramString1, String paramString2);

	static native int updateMarker(long paramLong1, int paramInt1, boolean paramBoolean1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean2, double paramDouble1, double paramDouble2,
			String paramString1, float paramFloat1, float paramFloat2, MarkerLevelScale paramMarkerLevelScale, String paramString2, boolean paramBoolean3, int paramInt5, double paramDouble3,
			boolean paramBoolean4, float paramFloat3, float paramFloat4);

	static native boolean removeOverlay(long paramLong, int paramInt);

	static native void setMarkerAnimatTo(long paramLong1, int paramInt, double paramDouble1, double paramDouble2, long paramLong2, boolean paramBoolean);

	static native void offset(long paramLong, int paramInt1, int paramInt2);

	static native void scaleTo(long paramLong, float paramFloat, int paramInt1, int paramInt2);

	static native void rotateTo(long paramLong, int paramInt1, int paramInt2, float paramFloat, int paramInt3);

	static native void rotateToCamera(long paramLong, float paramFloat, int paramInt, boolean paramBoolean);

	static native void pitchTo(long paramLong, float paramFloat, int paramInt);

	/**
	 * Takes no handle, so it can be called before any map instance exists.
	 */
	static native double getDistance(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4);

	static native void takeSnapshot(long paramLong);

	static native void cancelRectSnapshot(long paramLong);

	static native void takeRectSnapshot(long paramLong, int paramInt1, int paramInt2, int paramInt3, int paramInt4);

	static native void setZoomGesturesEnabled(long paramLong, boolean paramBoolean);

	static native void setZoomCenterEnabled(long paramLong, boolean paramBoolean);

	static native void setCameraOffset(long paramLong, float paramFloat1, float paramFloat2, int paramInt);

	static native void fade(long paramLong, int paramInt1, boolean paramBoolean, int paramInt2);

	/**
	 * Returns void, so any result comes back through the CameraPosition passed in, which the
	 * caller must supply non-null.
	 */
	static native void getCameraPosition(long paramLong, CameraPosition paramCameraPosition);

	/**
	 * Like getCameraPosition, any result comes back through the passed MapRectPoint.
	 */
	static native void getCameraMapRect(long paramLong, MapRectPoint paramMapRectPoint);

	/**
	 * Any result comes back through the passed offset object.
	 */
	static native void getCameraOffset(long paramLong, MapRectPoint.MapCameraOffset paramMapCameraOffset);

	/**
	 * Each int in the array is one overlay id; the whole array goes in one native call.
	 */
	static native boolean showOverlays(long paramLong, int[] paramArrayOfInt);

	static native boolean hideOverlays(long paramLong, int[] paramArrayOfInt);

	static native void setMapScaleLimit(long paramLong, int paramInt1, int paramInt2);

	/**
	 * Takes two handles, where most calls take one.
	 */
	static native int nativeAddOverlayRoute(long paramLong1, long paramLong2, String paramString);

	static native boolean nativeUpdateOverlayRoute(long paramLong, int paramInt1, boolean paramBoolean1, boolean paramBoolean2, int paramInt2, double paramDouble1, double paramDouble2,
			boolean paramBoolean3, boolean paramBoolean4);

	static native boolean nativeUpdateOverlayRouteGuideLine(long paramLong, int paramInt, boolean paramBoolean, double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4);

	/**
	 * Any segment data comes back through the passed RoadSignSegment.
	 */
	static native int getRoadSignSegment(long paramLong, int paramInt, RoadSign.RoadSignSegment paramRoadSignSegment);

	static native LatLngBounds getOverlayBound(long paramLong, int paramInt);

	static native int updateRticLine(long paramLong, int paramInt1, boolean paramBoolean1, int paramInt2, int paramInt3, float[] paramArrayOfFloat, int[] paramArrayOfInt, float paramFloat,
			boolean paramBoolean2, boolean paramBoolean3);

	static native int updateMylocation(long paramLong, int paramInt1, boolean paramBoolean1, double paramDouble1, double paramDouble2, float paramFloat1, float paramFloat2, int paramInt2,
			boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4);

	static native int updateMycompassBitmap(long paramLong, int paramInt, Bitmap paramBitmap, boolean paramBoolean);

	static native int updateMylocationBitmap(long paramLong, int paramInt, Bitmap paramBitmap, boolean paramBoolean);

	static native int updateMylocationAccuracyStyle(long paramLong, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, float paramFloat, int paramInt6,
			int paramInt7, int paramInt8, int paramInt9);

	static native int updateMylocationGuideLine(long paramLong, int paramInt1, boolean paramBoolean, double paramDouble1, double paramDouble2, int paramInt2, int paramInt3, int paramInt4,
			int paramInt5);

	static native int updateMylocationGuideArcStyle(long paramLong, int paramInt1, boolean paramBoolean, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7,
			int paramInt8, int paramInt9, int paramInt10);

	static native int updateMylocationCompass(long paramLong, int paramInt, float paramFloat);

	static native int updateMylocationPosition(long paramLong, int paramInt, double paramDouble1, double paramDouble2, float paramFloat1, float paramFloat2, float paramFloat3);

	static native int updatePolygon(long paramLong, int paramInt1, boolean paramBoolean, int paramInt2, float[] paramArrayOfFloat, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7,
			int paramInt8, int paramInt9, int paramInt10, int paramInt11);

	static native int updateCircle(long paramLong, int paramInt1, boolean paramBoolean, int paramInt2, double paramDouble1, double paramDouble2, float paramFloat, int paramInt3, int paramInt4,
			int paramInt5, int paramInt6, int paramInt7, int paramInt8, int paramInt9, int paramInt10, int paramInt11);

	static native int updateAirLine(long paramLong, int paramInt1, boolean paramBoolean, int paramInt2, double paramDouble1, double paramDouble2, int paramInt3, int paramInt4, int paramInt5,
			int paramInt6, int paramInt7);

	static native int updateMarkerBitmap(long paramLong, int paramInt1, boolean paramBoolean1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean2, double paramDouble1,
			double paramDouble2, String paramString1, Bitmap paramBitmap, boolean paramBoolean3, boolean paramBoolean4, float paramFloat1, float paramFloat2, MarkerLevelScale paramMarkerLevelScale,
			String paramString2, boolean paramBoolean5, int paramInt5, double paramDouble3, boolean paramBoolean6, float paramFloat3, float paramFloat4);

	static native int updatePolyline(long paramLong, int paramInt1, boolean paramBoolean1, int paramInt2, float[] paramArrayOfFloat, int paramInt3, int paramInt4, int paramInt5, int paramInt6,
			int paramInt7, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4, float paramFloat1, float paramFloat2, int paramInt8, int paramInt9, int paramInt10, int paramInt11,
			int paramInt12);

	static native int updateMarkerText(long paramLong, int paramInt1, float paramFloat1, float paramFloat2, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7,
			int paramInt8, int paramInt9, int paramInt10, int paramInt11, int paramInt12);

	static native int updateScaleRuler(long paramLong, int paramInt1, int paramInt2, int paramInt3, int paramInt4, float paramFloat, boolean paramBoolean);

	static native void setBuildingsEnabled(long paramLong, boolean paramBoolean);

	static native void setScaleRuler(long paramLong, boolean paramBoolean);

	static native void setLogoPosition(long paramLong, boolean paramBoolean, int paramInt);

	static native void setLogoMargin(long paramLong, int paramInt1, int paramInt2, int paramInt3, int paramInt4);

	static native void setCopyRight(long paramLong, boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, String paramString);

	static native boolean setLineStyle(long paramLong, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7);

	static native boolean setHighLightLineStyle(long paramLong, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8, int paramInt9,
			int paramInt10, int paramInt11, int paramInt12, int paramInt13, int paramInt14, int paramInt15, int paramInt16, int paramInt17);

	static native void setOverlookingGesturesEnabled(long paramLong, boolean paramBoolean);

	static native void setRotateGesturesEnabled(long paramLong, boolean paramBoolean);

	static native void setScrollGesturesEnabled(long paramLong, boolean paramBoolean);

	static native LatLng screenToWorld(long paramLong, int paramInt1, int paramInt2);

	/**
	 * Returns void, so the screen position comes back through the passed Point.
	 */
	static native void worldToScreen(long paramLong, double paramDouble1, double paramDouble2, Point paramPoint);

	/**
	 * Returns void and takes only an array, so any converted coordinates can come back only
	 * through that array.
	 */
	static native void wgs84ToMap(long paramLong, double[] paramArrayOfDouble);

	static native boolean isPtInScreen(long paramLong, double paramDouble1, double paramDouble2);

	static native boolean isPtInFrustum(long paramLong, double paramDouble1, double paramDouble2);

	static native int updateRoadSign(long paramLong, int paramInt1, boolean paramBoolean, int paramInt2, double paramDouble1, double paramDouble2, String paramString);

	static native int updateCompass(long paramLong, int paramInt1, boolean paramBoolean1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8,
			int paramInt9, String paramString, Bitmap paramBitmap, boolean paramBoolean2);

	static native void setTrafficStateEnabled(long paramLong, boolean paramBoolean);

	static native void setTrafficStateFreq(long paramLong, int paramInt);

	static native void setTrafficEventEnabled(long paramLong, boolean paramBoolean);

	static native void setTrafficEventFreq(long paramLong, int paramInt);


	/**
	 * The int array and the two float arrays go to native code side by side in one call.
	 */
	native static void nativeOnTouch(long paramLong, int paramInt, int[] paramArrayOfInt, float[] paramArrayOfFloat1, float[] paramArrayOfFloat2, int paramInt2);

	native static int getEventStyle(long paramLong, int paramInt1, int paramInt2, int paramInt3);

	native static void moveToBound(long paramLong, double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, int paramInt);

	native static void moveToBoundWithPadding(long paramLong, double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, int paramInt1, int paramInt2, int paramInt3, int paramInt4,
			int paramInt5);

	native static void takeBundSnapshot(long paramLong, double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, int paramInt);

	native static float getBoundZoom(long paramLong, double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, int paramInt1, int paramInt2, int paramInt3, int paramInt4);

	native static void clearMapCache(long paramLong);

	native static int updateGround(long paramLong, int paramInt1, boolean paramBoolean1, boolean paramBoolean2, int paramInt2, boolean paramBoolean3, double paramDouble1, double paramDouble2,
			int paramInt3, int paramInt4, Bitmap paramBitmap, boolean paramBoolean4, float paramFloat1, float paramFloat2, float paramFloat3);

	native static String getMapStyle(long paramLong);

	native static void setCustomMap(long paramLong, String paramString);

	native static byte[] getStyleImage(long paramLong, int paramInt1, int paramInt2);

	native static int startMarkerAnimate(long paramLong, int paramInt1, boolean paramBoolean, int paramInt2, int paramInt3);

	native static void stopMarkerAnimate(long paramLong, int paramInt1, int paramInt2);

	/**
	 * MapView calls this on every resume, from the MapCtrl's navigate state, before switching the
	 * mode back to 0.
	 */
	native static void setNaviMode(long paramLong, boolean paramBoolean);

}
