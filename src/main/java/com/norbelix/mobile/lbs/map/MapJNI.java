/*
 * Static bridge that the map classes call with a long engine handle. Each method forwards to
 * MapEngine, usually by resolving the handle with MapEngine.of and calling one method on the
 * result; some pass only the handle to MapEngine.render. Handles come from nativeCreateInstance
 * and are given back through nativeReleaseInstance. Many methods keep long parameter lists but
 * forward only some of them. Settings are stored under string keys through a chainable set, and
 * overlay methods take the overlay id as the first int after the handle.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

class MapJNI {
	static {
		// Runs once, when the class is first initialized, so the library load happens before the
		// first call to any method here. Any Exception from loadLibrary is printed and swallowed
		// so initialization completes; an Error is not caught by this clause and would propagate.
		try {
			QHAppFactory.loadLibrary("qhappmap");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * initContext and releaseContext both forward the handle to MapEngine.render, so from this
	 * class the two calls reach the engine the same way.
	 */
	static void initContext(long paramLong) { MapEngine.render(paramLong); }

	static void releaseContext(long paramLong) { MapEngine.render(paramLong); }

	/**
	 * Returns the handle that the other methods take. Only the MapCtrl, the two doubles, the
	 * second float and the two strings reach MapEngine.create; the leading long, the first float
	 * and the int are not passed on.
	 */
	static long nativeCreateInstance(long paramLong, MapCtrl paramMapCtrl, float paramFloat1, int paramInt1, double paramDouble1, double paramDouble2, float paramFloat2, String paramString1,
			String paramString2) { return MapEngine.create(paramMapCtrl, paramDouble1, paramDouble2, paramFloat2, paramString1, paramString2); }

	/**
	 * Zoom moves one level per call: out passes -1 and in passes +1 to zoomBy, so two nativeZoomIn
	 * calls followed by one nativeZoomOut net +1.
	 */
	static void nativeZoomOut(long paramLong) { MapEngine.of(paramLong).zoomBy(-1); }

	static void nativeZoomIn(long paramLong) { MapEngine.of(paramLong).zoomBy(1); }

	/**
	 * The engine released is the one named by the second long; the first long is not forwarded, so
	 * the handle from nativeCreateInstance must go in the second position.
	 */
	static void nativeReleaseInstance(long paramLong1, long paramLong2) { MapEngine.release(paramLong2); }

	static void nativeRenderFrame(long paramLong) { MapEngine.render(paramLong); }

	/**
	 * Bind and unbind both forward the first long to render; the second long is not passed on.
	 */
	static void nativeBind(long paramLong1, long paramLong2) { MapEngine.render(paramLong1); }

	static void nativeUnbind(long paramLong1, long paramLong2) { MapEngine.render(paramLong1); }

	/**
	 * Only the third and fourth ints reach setViewport; the first two are not forwarded.
	 */
	static void nativeSetViewport(long paramLong, int paramInt1, int paramInt2, int paramInt3, int paramInt4) { MapEngine.of(paramLong).setViewport(paramInt3, paramInt4); }

	/**
	 * The mode is stored as an int under the "mode" key; MapView writes 1 on pause and 0 on
	 * resume.
	 */
	static void changeMode(long paramLong, int paramInt) { MapEngine.of(paramLong).set("mode", paramInt); }

	static void setSkyHeight(long paramLong, int paramInt) { MapEngine.of(paramLong).set("skyHeight", paramInt); }

	/**
	 * The first int is not forwarded; moveTo gets the two coordinates followed by the second,
	 * third and fourth ints in order.
	 */
	static void moveTo(long paramLong, double paramDouble1, double paramDouble2, int paramInt1, int paramInt2, int paramInt3, int paramInt4) { MapEngine.of(paramLong).moveTo(paramDouble1, paramDouble2, paramInt2, paramInt3, paramInt4); }

	static void setCompassMode(long paramLong, int paramInt) { MapEngine.of(paramLong).set("compassMode", paramInt); }

	/**
	 * Two keyed writes are chained on the same object: the first string goes under "type" and the
	 * second under "style", the key that getMapStyle reads back.
	 */
	static void changeStyle(long paramLong, String paramString1, String paramString2) { MapEngine.of(paramLong).set("type", paramString1).set("style", paramString2); }

	/**
	 * Calls marker with the overlay id, the first boolean, the fourth int, both coordinates, the
	 * first two floats, the fifth int and a null bitmap. updateMarkerBitmap makes the same call
	 * with its bitmap in that last slot, so both update paths share one engine method.
	 */
	static int updateMarker(long paramLong1, int paramInt1, boolean paramBoolean1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean2, double paramDouble1, double paramDouble2,
			String paramString1, float paramFloat1, float paramFloat2, MarkerLevelScale paramMarkerLevelScale, String paramString2, boolean paramBoolean3, int paramInt5, double paramDouble3,
			boolean paramBoolean4, float paramFloat3, float paramFloat4) { return MapEngine.of(paramLong1).marker(paramInt1, paramBoolean1, paramInt4, paramDouble1, paramDouble2, paramFloat1, paramFloat2, paramInt5, null); }

	/**
	 * Returns the engine's boolean result for removing overlay paramInt, unchanged.
	 */
	static boolean removeOverlay(long paramLong, int paramInt) { return MapEngine.of(paramLong).remove(paramInt); }

	/**
	 * Only the id and the target coordinates reach animateTo; the long and the boolean are not
	 * passed on.
	 */
	static void setMarkerAnimatTo(long paramLong1, int paramInt, double paramDouble1, double paramDouble2, long paramLong2, boolean paramBoolean) { MapEngine.of(paramLong1).animateTo(paramInt, paramDouble1, paramDouble2); }

	static void offset(long paramLong, int paramInt1, int paramInt2) { MapEngine.of(paramLong).offset(paramInt1, paramInt2); }

	/**
	 * Only the scale value is forwarded; the two ints are not.
	 */
	static void scaleTo(long paramLong, float paramFloat, int paramInt1, int paramInt2) { MapEngine.of(paramLong).scaleTo(paramFloat); }

	/**
	 * The angle is the third parameter here but the first argument to rotateTo, followed by the
	 * first two ints. rotateToCamera reuses rotateTo with -1, -1 in those int slots.
	 */
	static void rotateTo(long paramLong, int paramInt1, int paramInt2, float paramFloat, int paramInt3) { MapEngine.of(paramLong).rotateTo(paramFloat, paramInt1, paramInt2); }

	static void rotateToCamera(long paramLong, float paramFloat, int paramInt, boolean paramBoolean) { MapEngine.of(paramLong).rotateTo(paramFloat, -1, -1); }

	static void pitchTo(long paramLong, float paramFloat, int paramInt) { MapEngine.of(paramLong).pitchTo(paramFloat); }

	/**
	 * This is the one distance entry that needs no handle: the four doubles go in the same order
	 * to the static MapEngine.distance.
	 */
	static double getDistance(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4) { return MapEngine.distance(paramDouble1, paramDouble2, paramDouble3, paramDouble4); }

	/**
	 * The snapshot calls forward only the handle to render, so their rectangle ints and bound
	 * doubles are not passed on.
	 */
	static void takeSnapshot(long paramLong) { MapEngine.render(paramLong); }

	static void cancelRectSnapshot(long paramLong) { MapEngine.render(paramLong); }

	static void takeRectSnapshot(long paramLong, int paramInt1, int paramInt2, int paramInt3, int paramInt4) { MapEngine.render(paramLong); }

	static void setZoomGesturesEnabled(long paramLong, boolean paramBoolean) { MapEngine.of(paramLong).set("zoomGestures", paramBoolean); }

	static void setZoomCenterEnabled(long paramLong, boolean paramBoolean) { MapEngine.of(paramLong).set("zoomCenter", paramBoolean); }

	/**
	 * The two offsets are packed into a two-element float array in argument order; the int is not
	 * forwarded.
	 */
	static void setCameraOffset(long paramLong, float paramFloat1, float paramFloat2, int paramInt) { MapEngine.of(paramLong).set("cameraOffset", new float[] {paramFloat1, paramFloat2}); }

	static void fade(long paramLong, int paramInt1, boolean paramBoolean, int paramInt2) { MapEngine.render(paramLong); }

	/**
	 * Works through an out-parameter: the caller supplies the CameraPosition, fill writes into it,
	 * and nothing is returned.
	 */
	static void getCameraPosition(long paramLong, CameraPosition paramCameraPosition) { MapEngine.of(paramLong).fill(paramCameraPosition); }

	/**
	 * getCameraMapRect and getCameraOffset forward only the handle to render, so the supplied
	 * out-objects are not passed on here.
	 */
	static void getCameraMapRect(long paramLong, MapRectPoint paramMapRectPoint) { MapEngine.render(paramLong); }

	static void getCameraOffset(long paramLong, MapRectPoint.MapCameraOffset paramMapCameraOffset) { MapEngine.render(paramLong); }

	/**
	 * Show and hide share one engine method and differ only in the boolean: true here, false in
	 * hideOverlays.
	 */
	static boolean showOverlays(long paramLong, int[] paramArrayOfInt) { return MapEngine.of(paramLong).show(paramArrayOfInt, true); }

	static boolean hideOverlays(long paramLong, int[] paramArrayOfInt) { return MapEngine.of(paramLong).show(paramArrayOfInt, false); }

	static void setMapScaleLimit(long paramLong, int paramInt1, int paramInt2) { MapEngine.of(paramLong).limit(paramInt1, paramInt2); }

	/**
	 * The second long and the route string are not forwarded. keep always receives 0, true and
	 * Overlay.LineZIndex, so every call passes the same arguments apart from the handle.
	 */
	static int nativeAddOverlayRoute(long paramLong1, long paramLong2, String paramString) { return MapEngine.of(paramLong1).keep(0, true, Overlay.LineZIndex); }

	/**
	 * Route and guide-line updates turn the int from style into a boolean: any non-zero result
	 * gives true, and only 0 gives false.
	 */
	static boolean nativeUpdateOverlayRoute(long paramLong, int paramInt1, boolean paramBoolean1, boolean paramBoolean2, int paramInt2, double paramDouble1, double paramDouble2,
			boolean paramBoolean3, boolean paramBoolean4) { return MapEngine.of(paramLong).style(paramInt1) != 0; }

	static boolean nativeUpdateOverlayRouteGuideLine(long paramLong, int paramInt, boolean paramBoolean, double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4) { return MapEngine.of(paramLong).style(paramInt) != 0; }

	/**
	 * Returns the int from render for the handle; the segment object is not passed on.
	 */
	static int getRoadSignSegment(long paramLong, int paramInt, RoadSign.RoadSignSegment paramRoadSignSegment) { return MapEngine.render(paramLong); }

	static LatLngBounds getOverlayBound(long paramLong, int paramInt) { return MapEngine.of(paramLong).bound(paramInt); }

	/**
	 * Rtic lines, polygons and polylines use the float-array overload of keep. Here the third int
	 * fills the int slot, while updatePolygon and updatePolyline pass their second int there.
	 */
	static int updateRticLine(long paramLong, int paramInt1, boolean paramBoolean1, int paramInt2, int paramInt3, float[] paramArrayOfFloat, int[] paramArrayOfInt, float paramFloat,
			boolean paramBoolean2, boolean paramBoolean3) { return MapEngine.of(paramLong).keep(paramInt1, paramBoolean1, paramInt3, paramArrayOfFloat); }

	/**
	 * Uses the coordinate overload of keep with the fixed Overlay.PointZIndex in the int slot,
	 * instead of a value from the caller.
	 */
	static int updateMylocation(long paramLong, int paramInt1, boolean paramBoolean1, double paramDouble1, double paramDouble2, float paramFloat1, float paramFloat2, int paramInt2,
			boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4) { return MapEngine.of(paramLong).keep(paramInt1, paramBoolean1, Overlay.PointZIndex, paramDouble1, paramDouble2); }

	/**
	 * In the bitmap and style methods of this group, only the overlay id reaches style, and its
	 * int is returned as-is; bitmaps, colours and sizes are not forwarded.
	 */
	static int updateMycompassBitmap(long paramLong, int paramInt, Bitmap paramBitmap, boolean paramBoolean) { return MapEngine.of(paramLong).style(paramInt); }

	static int updateMylocationBitmap(long paramLong, int paramInt, Bitmap paramBitmap, boolean paramBoolean) { return MapEngine.of(paramLong).style(paramInt); }

	static int updateMylocationAccuracyStyle(long paramLong, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, float paramFloat, int paramInt6,
			int paramInt7, int paramInt8, int paramInt9) { return MapEngine.of(paramLong).style(paramInt1); }

	static int updateMylocationGuideLine(long paramLong, int paramInt1, boolean paramBoolean, double paramDouble1, double paramDouble2, int paramInt2, int paramInt3, int paramInt4,
			int paramInt5) { return MapEngine.of(paramLong).style(paramInt1); }

	static int updateMylocationGuideArcStyle(long paramLong, int paramInt1, boolean paramBoolean, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7,
			int paramInt8, int paramInt9, int paramInt10) { return MapEngine.of(paramLong).style(paramInt1); }

	static int updateMylocationCompass(long paramLong, int paramInt, float paramFloat) { return MapEngine.of(paramLong).style(paramInt); }

	/**
	 * move gets the id and the two coordinates; the three floats are not forwarded.
	 */
	static int updateMylocationPosition(long paramLong, int paramInt, double paramDouble1, double paramDouble2, float paramFloat1, float paramFloat2, float paramFloat3) { return MapEngine.of(paramLong).move(paramInt, paramDouble1, paramDouble2); }

	static int updatePolygon(long paramLong, int paramInt1, boolean paramBoolean, int paramInt2, float[] paramArrayOfFloat, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7,
			int paramInt8, int paramInt9, int paramInt10, int paramInt11) { return MapEngine.of(paramLong).keep(paramInt1, paramBoolean, paramInt2, paramArrayOfFloat); }

	/**
	 * Circles, air lines, road signs and ground overlays all use the overload keep(id, boolean,
	 * int, double, double), each passing its own second int in the int slot.
	 */
	static int updateCircle(long paramLong, int paramInt1, boolean paramBoolean, int paramInt2, double paramDouble1, double paramDouble2, float paramFloat, int paramInt3, int paramInt4,
			int paramInt5, int paramInt6, int paramInt7, int paramInt8, int paramInt9, int paramInt10, int paramInt11) { return MapEngine.of(paramLong).keep(paramInt1, paramBoolean, paramInt2, paramDouble1, paramDouble2); }

	static int updateAirLine(long paramLong, int paramInt1, boolean paramBoolean, int paramInt2, double paramDouble1, double paramDouble2, int paramInt3, int paramInt4, int paramInt5,
			int paramInt6, int paramInt7) { return MapEngine.of(paramLong).keep(paramInt1, paramBoolean, paramInt2, paramDouble1, paramDouble2); }

	static int updateMarkerBitmap(long paramLong, int paramInt1, boolean paramBoolean1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean2, double paramDouble1,
			double paramDouble2, String paramString1, Bitmap paramBitmap, boolean paramBoolean3, boolean paramBoolean4, float paramFloat1, float paramFloat2, MarkerLevelScale paramMarkerLevelScale,
			String paramString2, boolean paramBoolean5, int paramInt5, double paramDouble3, boolean paramBoolean6, float paramFloat3, float paramFloat4) { return MapEngine.of(paramLong).marker(paramInt1, paramBoolean1, paramInt4, paramDouble1, paramDouble2, paramFloat1, paramFloat2, paramInt5, paramBitmap); }

	static int updatePolyline(long paramLong, int paramInt1, boolean paramBoolean1, int paramInt2, float[] paramArrayOfFloat, int paramInt3, int paramInt4, int paramInt5, int paramInt6,
			int paramInt7, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4, float paramFloat1, float paramFloat2, int paramInt8, int paramInt9, int paramInt10, int paramInt11,
			int paramInt12) { return MapEngine.of(paramLong).keep(paramInt1, paramBoolean1, paramInt2, paramArrayOfFloat); }

	static int updateMarkerText(long paramLong, int paramInt1, float paramFloat1, float paramFloat2, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7,
			int paramInt8, int paramInt9, int paramInt10, int paramInt11, int paramInt12) { return MapEngine.of(paramLong).style(paramInt1); }

	/**
	 * The caller's boolean is not forwarded; keep receives true here, together with the id and the
	 * second int.
	 */
	static int updateScaleRuler(long paramLong, int paramInt1, int paramInt2, int paramInt3, int paramInt4, float paramFloat, boolean paramBoolean) { return MapEngine.of(paramLong).keep(paramInt1, true, paramInt2); }

	static void setBuildingsEnabled(long paramLong, boolean paramBoolean) { MapEngine.of(paramLong).set("buildings", paramBoolean); }

	static void setScaleRuler(long paramLong, boolean paramBoolean) { MapEngine.of(paramLong).set("scaleRuler", paramBoolean); }

	/**
	 * Chained writes store the boolean under "logo" and the int under "logoPosition".
	 */
	static void setLogoPosition(long paramLong, boolean paramBoolean, int paramInt) { MapEngine.of(paramLong).set("logo", paramBoolean).set("logoPosition", paramInt); }

	/**
	 * The four margins are packed into one int array in the order they arrive.
	 */
	static void setLogoMargin(long paramLong, int paramInt1, int paramInt2, int paramInt3, int paramInt4) { MapEngine.of(paramLong).set("logoMargin", new int[] {paramInt1, paramInt2, paramInt3, paramInt4}); }

	static void setCopyRight(long paramLong, boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, String paramString) { MapEngine.of(paramLong).set("copyRight", paramBoolean ? paramString : null); }

	/**
	 * Uses the same int-to-boolean conversion as the route updates: true for any non-zero style
	 * result.
	 */
	static boolean setLineStyle(long paramLong, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7) { return MapEngine.of(paramLong).style(paramInt1) != 0; }

	static boolean setHighLightLineStyle(long paramLong, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8, int paramInt9,
			int paramInt10, int paramInt11, int paramInt12, int paramInt13, int paramInt14, int paramInt15, int paramInt16, int paramInt17) { return MapEngine.of(paramLong).style(paramInt1) != 0; }

	static void setOverlookingGesturesEnabled(long paramLong, boolean paramBoolean) { MapEngine.of(paramLong).set("overlookingGestures", paramBoolean); }

	static void setRotateGesturesEnabled(long paramLong, boolean paramBoolean) { MapEngine.of(paramLong).set("rotateGestures", paramBoolean); }

	static void setScrollGesturesEnabled(long paramLong, boolean paramBoolean) { MapEngine.of(paramLong).set("scrollGestures", paramBoolean); }

	/**
	 * Returns the LatLng from toWorld. worldToScreen writes into a Point the caller supplies, and
	 * wgs84ToMap hands toMap the caller's array.
	 */
	static LatLng screenToWorld(long paramLong, int paramInt1, int paramInt2) { return MapEngine.of(paramLong).toWorld(paramInt1, paramInt2); }

	static void worldToScreen(long paramLong, double paramDouble1, double paramDouble2, Point paramPoint) { MapEngine.of(paramLong).toScreen(paramDouble1, paramDouble2, paramPoint); }

	static void wgs84ToMap(long paramLong, double[] paramArrayOfDouble) { MapEngine.of(paramLong).toMap(paramArrayOfDouble); }

	/**
	 * isPtInScreen and isPtInFrustum make the same onScreen call with the same arguments, so for a
	 * given point they return the same value.
	 */
	static boolean isPtInScreen(long paramLong, double paramDouble1, double paramDouble2) { return MapEngine.of(paramLong).onScreen(paramDouble1, paramDouble2); }

	static boolean isPtInFrustum(long paramLong, double paramDouble1, double paramDouble2) { return MapEngine.of(paramLong).onScreen(paramDouble1, paramDouble2); }

	static int updateRoadSign(long paramLong, int paramInt1, boolean paramBoolean, int paramInt2, double paramDouble1, double paramDouble2, String paramString) { return MapEngine.of(paramLong).keep(paramInt1, paramBoolean, paramInt2, paramDouble1, paramDouble2); }

	/**
	 * The compass uses the three-argument keep with the id, the first boolean and the second int;
	 * the other ints, the string and the bitmap are not forwarded.
	 */
	static int updateCompass(long paramLong, int paramInt1, boolean paramBoolean1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8,
			int paramInt9, String paramString, Bitmap paramBitmap, boolean paramBoolean2) { return MapEngine.of(paramLong).keep(paramInt1, paramBoolean1, paramInt2); }

	/**
	 * Traffic state, traffic events and their two frequencies use four separate keys, so setting
	 * one does not overwrite another.
	 */
	static void setTrafficStateEnabled(long paramLong, boolean paramBoolean) { MapEngine.of(paramLong).set("trafficState", paramBoolean); }

	static void setTrafficStateFreq(long paramLong, int paramInt) { MapEngine.of(paramLong).set("trafficStateFreq", paramInt); }

	static void setTrafficEventEnabled(long paramLong, boolean paramBoolean) { MapEngine.of(paramLong).set("trafficEvent", paramBoolean); }

	static void setTrafficEventFreq(long paramLong, int paramInt) { MapEngine.of(paramLong).set("trafficEventFreq", paramInt); }


	/**
	 * The int array is not forwarded; touch gets the first int, both float arrays and the last
	 * int.
	 */
	static void nativeOnTouch(long paramLong, int paramInt, int[] paramArrayOfInt, float[] paramArrayOfFloat1, float[] paramArrayOfFloat2, int paramInt2) { MapEngine.of(paramLong).touch(paramInt, paramArrayOfFloat1, paramArrayOfFloat2, paramInt2); }

	static int getEventStyle(long paramLong, int paramInt1, int paramInt2, int paramInt3) { return MapEngine.render(paramLong); }

	/**
	 * Without padding, fit gets 0 in all four padding slots. moveToBoundWithPadding forwards its
	 * first four ints there and drops the fifth, and getBoundZoom passes the same eight values to
	 * boundZoom.
	 */
	static void moveToBound(long paramLong, double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, int paramInt) { MapEngine.of(paramLong).fit(paramDouble1, paramDouble2, paramDouble3, paramDouble4, 0, 0, 0, 0); }

	static void moveToBoundWithPadding(long paramLong, double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, int paramInt1, int paramInt2, int paramInt3, int paramInt4,
			int paramInt5) { MapEngine.of(paramLong).fit(paramDouble1, paramDouble2, paramDouble3, paramDouble4, paramInt1, paramInt2, paramInt3, paramInt4); }

	static void takeBundSnapshot(long paramLong, double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, int paramInt) { MapEngine.render(paramLong); }

	static float getBoundZoom(long paramLong, double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, int paramInt1, int paramInt2, int paramInt3, int paramInt4) { return MapEngine.of(paramLong).boundZoom(paramDouble1, paramDouble2, paramDouble3, paramDouble4, paramInt1, paramInt2, paramInt3, paramInt4); }

	static void clearMapCache(long paramLong) { MapEngine.render(paramLong); }

	static int updateGround(long paramLong, int paramInt1, boolean paramBoolean1, boolean paramBoolean2, int paramInt2, boolean paramBoolean3, double paramDouble1, double paramDouble2,
			int paramInt3, int paramInt4, Bitmap paramBitmap, boolean paramBoolean4, float paramFloat1, float paramFloat2, float paramFloat3) { return MapEngine.of(paramLong).keep(paramInt1, paramBoolean1, paramInt2, paramDouble1, paramDouble2); }

	/**
	 * Reads the value stored under "style", the key changeStyle writes, and casts it to String; a
	 * value of another type there would throw ClassCastException.
	 */
	static String getMapStyle(long paramLong) { return (String) MapEngine.of(paramLong).setting("style"); }

	static void setCustomMap(long paramLong, String paramString) { MapEngine.of(paramLong).set("customMap", paramString); }

	/**
	 * The two ints are not forwarded; the static styleImage receives only the handle.
	 */
	static byte[] getStyleImage(long paramLong, int paramInt1, int paramInt2) { return MapEngine.styleImage(paramLong); }

	/**
	 * startMarkerAnimate returns the style result for the id, while stopMarkerAnimate only
	 * forwards the handle to render.
	 */
	static int startMarkerAnimate(long paramLong, int paramInt1, boolean paramBoolean, int paramInt2, int paramInt3) { return MapEngine.of(paramLong).style(paramInt1); }

	static void stopMarkerAnimate(long paramLong, int paramInt1, int paramInt2) { MapEngine.render(paramLong); }

	/**
	 * MapView.onResume calls this with the value of isNavigateState before it switches the mode
	 * back to 0.
	 */
	static void setNaviMode(long paramLong, boolean paramBoolean) { MapEngine.of(paramLong).set("navigation", paramBoolean); }

}
