/*
 * Drives a map engine through static MapJNI calls, each keyed by nativeHandle, on top of either a
 * MapGLTextureView or a MapSurfaceView, depending on which constructor was used. Overlays enter
 * through addOverlay, addOrUpdateOverlay or updateOverlay. Each is routed by its concrete type to
 * an update method that sends its properties and returns the engine id, and addOverlay keeps the
 * overlay in the overlays map under that id so that click and action callbacks can find it again.
 * Camera, viewport and my-location methods call the engine and usually request a render. Click and
 * camera callbacks run on the main thread, directly or posted through mainHandler, before they
 * reach the registered listeners. Many methods do nothing or return a sentinel while nativeHandle
 * is 0.
 */
package com.norbelix.mobile.lbs.map;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration.LocationMode;
import com.norbelix.mobile.lbs.mapres.MapResLoader;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.microedition.khronos.opengles.GL10;

/**
 * 360地图控制类, 可控制地图中心点,地图缩放比位置,地图叠加层等 <br>
 */
public class MapCtrl {

	
	/** 3D模式俯仰角 **/
	public static final int Pitch3D = 0;
	/** 2D模式俯仰角 **/
	public static final int Pitch2D = 90;
	/** 地图缩放级最小值 **/
	public static final int MinScaleLevel = 3;
	/** 地图缩放级最大值 **/
	public static final int MaxScaleLevel = 18;

	/**
	 * Parent layout for info-window views. addInfoWindowToMapView, removeInfoWindowFromMapView and
	 * showInfoWindow dereference it, so it must be non-null before any InfoWindow is added, shown
	 * or hidden.
	 */
	MapView mapView;
	/**
	 * Engine handle passed to every MapJNI call. A value of 0 means no engine is attached, and
	 * most methods then return early with null, -1, false or an empty result.
	 */
	long nativeHandle = 0L;
	private MapGLTextureView glTextureView = null;
	private MapSurfaceView mapSurfaceView = null;

    /**
     * Fractions of the texture view's surface size by which the view itself is shifted (see
     * setViewport). With a surface view both getViewportOffset methods return 0, whatever the
     * ratios are.
     */
    private float viewportOffsetXRatio = 0F, viewportOffsetYRatio = 0F;	
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread. The callback methods
	 * post to it expecting to reach the main thread, so the object has to be built on the main
	 * thread.
	 */
	private Handler mainHandler = new Handler();
	/**
	 * When true, onReceiveLocation still moves the marker but not the camera, and
	 * setMyLocationDirection ignores every heading.
	 */
	boolean locationFrozen = false;
	/**
	 * Attached overlays, keyed by the id the engine returned when each was added. Click and
	 * action-finished callbacks look overlays up here, so an overlay missing from this map never
	 * receives them.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer,Overlay> overlays = new HashMap<Integer,Overlay>();
	/**
	 * Windows added through addInfoWindow, keyed by ids from nextInfoWindowId. This map is
	 * separate from currentInfoWindow, which showInfoWindow and hideInfoWindow manage.
	 */
	private Map<Integer,InfoWindow> infoWindows = new HashMap<Integer, InfoWindow>();
	private Projection projection = new Projection(this);
	private UiSettings uiSettings	= new UiSettings(this);
	/**
	 * Last known position, accuracy and heading. init seeds the coordinates from the initial
	 * camera target, and the location callbacks overwrite them later.
	 */
	private MyLocationData myLocationData = new MyLocationData(0,0,0,0);//我的位置信息(经纬度等)
	/**
	 * When false, setMyLocationDirection only rotates the marker's compass and never stores the
	 * heading or turns the camera.
	 */
	private boolean followCompassDirection = false;
	/**
	 * Time in ms when a Location bearing was last taken. For 10 s after that, compass headings are
	 * ignored in following mode, so the GPS bearing takes priority.
	 */
	private long lastCompassUpdateTime = 0L;
	/** 我的位置是否可用 **/
	private boolean myLocationEnabled = true;
	
	/** 当前显示的弹出框(例如自定义气泡) **/
	private InfoWindow currentInfoWindow;
	/**
	 * This counter is static, so ids keep rising across every MapCtrl instance. It is incremented
	 * before use, so the first id handed out is 1.
	 */
	private static int nextInfoWindowId = 0;
	/**
	 * An overlayId of 0 means the marker has not been added yet. updateMyLocationCompass and
	 * updateMyLocationPosition return false in that state.
	 */
	private MyLocationMarker myLocationMarker = new MyLocationMarker(this);//我的位置层
	/**
	 * No method here writes this field, so unfollowMyLocationMode always falls through to
	 * setMyLocationMode. That call returns early when the mode is already NORMAL.
	 */
	private boolean followingMyLocation = true;
	/**
	 * Ordinal of the last FOLLOWING or COMPASS mode entered. Switching to NORMAL does not
	 * overwrite it, which is what lets refollowMyLocationMode go back to that mode.
	 */
	private int lastLocationMode = 0;//上次切换的我的位置模式
	/**
	 * -1 means unset. When it is set, a switch into FOLLOWING from any mode but COMPASS, or into
	 * COMPASS from any mode but FOLLOWING, also zooms to this level.
	 */
	private float favoriteScaleLevel = -1;// 偏好的缩放级别
	/** 实时路况开关 */
	private boolean trafficStateEnabled  = false;
	/** 实时交通事件开关 */
	private boolean trafficEventEnabled = false;
	/** 3D建筑物开关 */
	private boolean buildingsEnabled = true;
	/**
	 * 保留的图层<br>
	 * 此类图层,即使调用clear方法后,仍然保留在地图上 <br>
	 */
	Map<Integer,Overlay> persistentOverlays = new HashMap<Integer,Overlay>();
	/** 导航状态 **/
	private boolean navigateState = false;
	/**
	 * Fallback source for toLoadResource when no resourceSetupCallback is set or the callback
	 * returns null.
	 */
	private MapResLoader mapResLoader = new MapResLoader();
	//--------------- 回调ctrl ---------------------//
	/** OnMarkerClickListener **/
	private OnMarkerClickListener markerClickListener = null;
	/** OnOverlayClickListener **/
	private OnOverlayClickListener overlayClickListener = null;
	/** OnMapLongClickListener **/
	private OnMapLongClickListener mapLongClickListener = null;
	/** OnMapDoubleClickListener **/
	private OnMapDoubleClickListener mapDoubleClickListener = null;
	/** OnMapTwoFingleClickListener **/
	private OnMapTwoFingleClickListener twoFingerClickListener = null;
	/** OnMapClickListener **/
	private OnMapClickListener mapClickListener = null;
	/** OnCameraChangeListener **/
	private OnCameraChangeListener cameraChangeListener = null;
	/** OnMapScrollListener **/
	private OnMapScrollListener mapScrollListener = null;
	/** OnMyLocationListener  **/
	private OnMyLocationListener myLocationListener = null;
	/** OnMyLocationClickListener  **/
	private OnMyLocationClickListener myLocationClickListener = null;
	/** OnMapMultiTouchListener  **/
	private OnMapMultiTouchListener mapMultiTouchListener = null;
	/** OnMapSnapshotListener  **/
	private OnMapSnapshotListener mapSnapshotListener =null;
	/** OnMapRectSnapshotListener  **/
	private OnMapRectSnapshotListener mapRectSnapshotListener = null;
	/** OnMapResourceSetupCallback  **/
	private OnMapResourceSetupCallback resourceSetupCallback = null;
	/** OnMapIdleListener listener **/
	private OnMapIdleListener mapIdleListener = null;

	/**
	 * A null callback removes the dispatcher from the active view. Otherwise a new
	 * MapDrawFrameDispatcher wraps the callback and hands each drawn frame to it along with the
	 * current camera.
	 */
	public final void setOnMapDrawFrameCallback(OnMapDrawFrameCallback callback) {
		if (QHAppFactory.debug) {
			String msg = "setOnMapDrawFrameCallback:"+callback;
		}
		if (callback == null) {
			if (glTextureView != null)
				glTextureView.setDrawFrameDispatcher(null);
			else
				mapSurfaceView.setDrawFrameDispatcher(null);
		} else {
			MapDrawFrameDispatcher dispatcher = new MapDrawFrameDispatcher();
			dispatcher.callback = callback;
			if (glTextureView != null)
				glTextureView.setDrawFrameDispatcher(dispatcher);
			else
				mapSurfaceView.setDrawFrameDispatcher(dispatcher);
		}
	}


	/**
	 * The listener is stored on whichever view exists, so it only takes effect once that view
	 * exists.
	 */
	public void setOnMapLoadedListener(OnMapLoadedListener callback) {
		if (glTextureView != null)
			glTextureView.loadedListener = callback;
		else
			mapSurfaceView.loadedListener = callback;
	}

	public final void setOnMapTouchListener(OnMapTouchListener mapTouchListener) {
		if (glTextureView != null)
			glTextureView.touchListener = mapTouchListener;
		else
			mapSurfaceView.touchListener = mapTouchListener;
	}

	/**
	 * Forwards to requestRender and does no other bookkeeping.
	 */
	void onMapDirty() {
		requestRender();
	}

	/**
	 * Each constructor sets exactly one of the two view fields. The other stays null, and every
	 * view call branches on glTextureView.
	 */
	MapCtrl(MapGLTextureView glTextureView, MapOptions mapOptions) {
		this.glTextureView = glTextureView;
		init(mapOptions);
	}

	MapCtrl(MapSurfaceView mapSurfaceView, MapOptions mapOptions) {
		this.mapSurfaceView = mapSurfaceView;
		init(mapOptions);
	}

	/**
	 * Copies the initial camera target into myLocationData, so the location marker starts at the
	 * map centre until a fix arrives, and copies the gesture and widget flags into uiSettings.
	 * mapOptions.camera is read without a null check.
	 */
	void init(MapOptions mapOptions) {
		myLocationData.longitude = mapOptions.camera.targetLng;
		myLocationData.latitude = mapOptions.camera.targetLat;
		uiSettings.scrollGesturesEnabled = mapOptions.scrollGesturesEnabled;
		uiSettings.overlookingGesturesEnabled = mapOptions.overlookingGesturesEnabled;
		uiSettings.rotateGesturesEnabled = mapOptions.rotateGesturesEnabled;
		uiSettings.compassEnabled = mapOptions.compassEnabled;
		uiSettings.scaleRulerEnabled = mapOptions.scaleRulerEnabled;
		uiSettings.zoomControlsEnabled = mapOptions.zoomControlsEnabled;
	}

	private boolean isUiThread() {
		// True only when the caller runs on the thread that owns the main Looper. The callback
		// methods use this to decide whether to run inline or post.
		return Thread.currentThread().equals(Looper.getMainLooper().getThread());
	}

	void requestRender() {
		if (glTextureView != null) {
			glTextureView.requestRender();
			return;
		}
		mapSurfaceView.requestRender();
	}

	/**
	 * Returns the texture view when there is one, otherwise the surface view.
	 */
	public View getSurfaceView() {
		View surfaceView = glTextureView;
		return surfaceView == null ? mapSurfaceView : surfaceView;
	}

	/**
	 * The offset is the surface width times the ratio, truncated. For example, width 1080 and
	 * ratio 0.25 give 270. With a surface view the result is 0.
	 */
	int getViewportOffsetX() {
		if (glTextureView == null)
			return 0;
		return (int) (glTextureView.getSurfaceWidth() * viewportOffsetXRatio);
	}

	int getViewportOffsetY() {
		if (glTextureView == null)
			return 0;
		return (int) (glTextureView.getSurfaceHeight() * viewportOffsetYRatio);
	}

	/**
	 * 按比例偏移地图视口
	 */
	private void setViewport(float xRatio, float yRatio) {
		// The ratios are stored before the null-view and zero-size checks, so updateViewport can
		// apply them again once the surface has a size.
		this.viewportOffsetXRatio = xRatio;
		this.viewportOffsetYRatio = yRatio;
		if (glTextureView == null)
			return;
		int offsetX = getViewportOffsetX();
		int offsetY = getViewportOffsetY();
		View surfaceView = getSurfaceView();
		// The view is moved by the offset and the engine viewport is shrunk by the same amount.
		// For a 1080×1920 surface with xRatio 0.25, the view moves right 270 px and the viewport
		// becomes 810×1920. A negative ratio moves the view left and makes the viewport wider.
		surfaceView.setX(offsetX);
		surfaceView.setY(offsetY);
		int width = glTextureView.getSurfaceWidth() - offsetX;
		int height = glTextureView.getSurfaceHeight() - offsetY;
		// A zero width or height, for example before layout or when the offset equals the size,
		// skips the engine call and the widget repositioning.
		if (width != 0 && height != 0) {
			if (QHAppFactory.debug) {
				String msg = "doSetViewport,x=" + offsetX + ",y=" + offsetY + ",w=" + width + ",h=" + height;
			}
			MapJNI.nativeSetViewport(nativeHandle, 0, 0, width, height);
			getUiSettings().updateWidgetPosition();
		}
	}

	/**
	 * Applies the stored ratios again, for example after the surface size changes, because
	 * setViewport computes pixels from the current size.
	 */
	void updateViewport() {
		setViewport(viewportOffsetXRatio, viewportOffsetYRatio);
	}

	/**
	 * 核心方法(更新Overlay信息，如果不存在，则添加)
	 * @param overlay
	 */
	public void addOrUpdateOverlay(Overlay overlay) {
		// Membership is judged by whether overlayId is already a key in overlays. A known overlay
		// refreshes itself through update(). Anything else goes to addOverlay, which throws if the
		// overlay has a nonzero id.
		if (nativeHandle == 0)
			return;
		if (overlays.containsKey(overlay.overlayId)) {
			overlay.update();
		}else{
			addOverlay(overlay);
		}
	}

	
	/**
	 * 核心方法(添加Overlay)
	 * @param overlay
	 */
	@SuppressWarnings("deprecation")
	public Overlay addOverlay(Overlay overlay) {
		if (nativeHandle == 0)
			return null;
		// A nonzero id means the overlay is already bound. removeOverlay and clear reset the id to
		// 0, so the same object can be added again.
		if (overlay.overlayId != 0) {
			throw new RuntimeException("overlay is already added, please using addOrUpdateOverlay method");
		}
		if (QHAppFactory.debug) {
			String msg = "addOverlay, options:"+overlay;
		}
		// Set before the engine id is known, so the link stays even when the add yields a negative
		// id and the overlay is not recorded.
		overlay.mapCtrl = this;
		int id = -1;
		// The first matching instanceof wins, so a subtype must be tested before its parent type.
		// An overlay of none of these types keeps id -1 and is not recorded.
		if(overlay instanceof Marker){
			Marker marker = (Marker)overlay;
			id = updateMarker(marker);
			if (QHAppFactory.debug) {
				String msg = "addMarker:"+id+","+marker.getLabelWeight()+","+marker.getTitle();
			}
		}else if(overlay instanceof GroundOverlay){
		    id = updateGround((GroundOverlay)overlay);
		}else if(overlay instanceof MyLocationMarker){
			id = updateMyLocation((MyLocationMarker)overlay);
		}else if(overlay instanceof RouteLine){
			id = updateRouteLine((RouteLine)overlay);
		}else if(overlay instanceof Polyline){
			id = updatePolyline((Polyline)overlay);
		}else if(overlay instanceof Polygon){
			id = updatePolygon((Polygon)overlay);
		}else if(overlay instanceof Circle){
		    id = updateCircle((Circle)overlay);
		}else if(overlay instanceof ScaleRuler){
			// updateScaleRuler returns nothing, so id stays -1 here. A ScaleRuler is therefore
			// never stored in overlays, and its overlayId stays 0.
			updateScaleRuler((ScaleRuler)overlay);
		}else if(overlay instanceof Compass){
		    id = updateCompass((Compass)overlay);
		}else if(overlay instanceof RticLine){//实时路况支持
			id = updateRticLine((RticLine)overlay);
		}else if(overlay instanceof RoadSign){//道路标记支持
		    id = updateRoadSign((RoadSign)overlay);
		}else if(overlay instanceof AirLine){
			id = updateAirLine((AirLine)overlay);
		}
		// Negative ids are not recorded, but 0 is. For example, a Marker without an icon yields 0
		// and is stored under key 0.
		if(id >= 0){
		    overlay.overlayId = id;
			overlays.put(overlay.overlayId, overlay);
		}
		// A render is requested even when nothing was recorded.
		requestRender();
		return overlay;
	}
	
	
	/**
	 * 清空地图层<br>
	 * 被添加至地图层中的Overlay(比如: Circle,Polygon,Polyline等)会被清空<br>
	 * 我的位置层和保留图层不被清空<br>
	 */
	public void clear(){
		// Each overlay that is neither the location marker nor listed in persistentOverlays is
		// unlinked (id 0, controller null) and removed from the engine. Persistent overlays are
		// matched by id, so they must be registered under the id the engine gave them.
		for(Entry<Integer, Overlay> eachOverlay:overlays.entrySet()){
			int entityId = eachOverlay.getKey();
			if(myLocationMarker != null && myLocationMarker.overlayId == entityId){
				continue;
			}
			if(persistentOverlays.containsKey(entityId)){
				continue;
			}
			Overlay overlay = eachOverlay.getValue();
			overlay.overlayId = 0;
			overlay.mapCtrl = null;
			MapJNI.removeOverlay(nativeHandle, entityId);
		}
		// Clearing the map and rebuilding it after the loop avoids changing overlays while
		// iterating over it.
		overlays.clear();
		// The location marker is put back under its current id, which is 0 if it was never added.
		if(myLocationMarker != null)
			overlays.put(myLocationMarker.overlayId, myLocationMarker);
		for(Entry<Integer, Overlay> eachOverlay:persistentOverlays.entrySet()){
			overlays.put(eachOverlay.getKey(), eachOverlay.getValue());
		}
		// Only currentInfoWindow is hidden. Windows added through addInfoWindow stay on the map.
		hideInfoWindow();
		requestRender();
	}
	
	/**
	 * 移除指定Overlay
	 * @param overlay
	 * @return
	 */
	public boolean removeOverlay(Overlay overlay){
		// There is no membership check. An overlay that was never added sends id 0 to the engine.
		// It is unlinked locally even when the engine reports false.
		int overlayId = overlay.overlayId;
		overlays.remove(overlayId);
		overlay.overlayId = 0;
		overlay.mapCtrl = null;
		boolean clearOverlay = MapJNI.removeOverlay(nativeHandle, overlayId);
		requestRender();
		if (QHAppFactory.debug) {
			String msg = "removeOverlay, options:"+overlay;
		}
		return clearOverlay;
	}
	
	/**
	 * 根据id,获取对应的Overlay对象
	 * @param overlayId
	 * @return
	 */
	public Overlay getOverlay(int overlayId) {
		if (nativeHandle == 0)
			return null;
		// Returns null both for unknown ids and while no engine is attached.
		if (overlays.containsKey(overlayId)) {
			return overlays.get(overlayId);
		} else {
			return null;
		}
	}

    /**
     * 显示Overlay
     * @param overlayIds overlay的Id列表
     * @return
     */
	public boolean showOverlays(List overlayIds){
	    // The list elements are converted by toIntArray, and the engine result is returned after a
	    // render request.
	    boolean ret = MapJNI.showOverlays(nativeHandle, toIntArray(overlayIds));
	    requestRender();
	    return ret;
	}

   /**
     * 隐藏Overlay
     * @param overlayIds overlay的Id列表
     * @return
     */
	public boolean hideOverlays(List overlayIds){
        boolean ret = MapJNI.hideOverlays(nativeHandle, toIntArray(overlayIds));
        requestRender();
        return ret;
	}
	
	int[] toIntArray(List ints){
	    // Each element is converted through its string form, so Integer, in-range Long or numeric
	    // String elements all work; Long 42 becomes "42" and then 42. A null element becomes
	    // "null" and throws NumberFormatException, as does any non-integer text.
	    int[] ret = new int[ints.size()];
	    int i = 0;
	    for(Object key : ints){
	        ret[i++] = Integer.parseInt(String.valueOf(key));
	    }
	    return ret;
	}

	/**
	 * Overlay节点通知地图有视图更新<br>
	 */
	void updateOverlay(Overlay overlay) {
		// Uses the same type dispatch as addOverlay but ignores the returned ids. The overlay's
		// existing overlayId tells the engine which object to change, and neither overlays nor
		// overlayId is modified.
		if (nativeHandle == 0)
			return;
		if (overlay instanceof Marker) {
			updateMarker((Marker) overlay);
			if (QHAppFactory.debug) {
				String msg = "updateOverlay, Marker options:" + overlay
						+ "-" + overlay.overlayId;
			}
		} else if (overlay instanceof GroundOverlay) {
			updateGround((GroundOverlay) overlay);
			if (QHAppFactory.debug) {
				String msg = "updateOverlay, GroundOverlay options:"
						+ overlay + "-" + overlay.overlayId;
			}
		} else if (overlay instanceof MyLocationMarker) {
			updateMyLocation((MyLocationMarker) overlay);
			if (QHAppFactory.debug) {
				String msg = "updateOverlay, MyLocationMarker options:** discard**"
								+ overlay + "-" + overlay.overlayId;
			}
		} else if (overlay instanceof RouteLine) {
			updateRouteLine((RouteLine) overlay);
			if (QHAppFactory.debug) {
				String msg = "updateOverlay, RouteLine options:" + overlay
						+ "-" + overlay.overlayId;
			}
		} else if (overlay instanceof Polyline) {
			updatePolyline((Polyline) overlay);
			if (QHAppFactory.debug) {
				String msg = "updateOverlay, Polyline options:" + overlay
						+ "-" + overlay.overlayId;
			}
		} else if (overlay instanceof Polygon) {
			updatePolygon((Polygon) overlay);
			if (QHAppFactory.debug) {
				String msg = "updateOverlay, Polygon options:" + overlay
						+ "-" + overlay.overlayId;
			}
		} else if (overlay instanceof Circle) {
			updateCircle((Circle) overlay);
			if (QHAppFactory.debug) {
				String msg = "updateOverlay, Circle options:" + overlay
						+ "-" + overlay.overlayId;
			}
		} else if (overlay instanceof ScaleRuler) {
			updateScaleRuler((ScaleRuler) overlay);
			if (QHAppFactory.debug) {
				String msg = "updateOverlay, ScaleRuler options:" + overlay
						+ "-" + overlay.overlayId;
			}
		} else if (overlay instanceof Compass) {
			updateCompass((Compass) overlay);
			if (QHAppFactory.debug) {
				String msg = "updateOverlay, Compass options:" + overlay
						+ "-" + overlay.overlayId;
			}
		} else if (overlay instanceof RticLine) {
			updateRticLine((RticLine) overlay);
			if (QHAppFactory.debug) {
				String msg = "updateOverlay, RticLine options:" + overlay
						+ "-" + overlay.overlayId;
			}
		} else if (overlay instanceof RoadSign) {
			updateRoadSign((RoadSign) overlay);
			if (QHAppFactory.debug) {
				String msg = "updateOverlay, RoadSign options:" + overlay
						+ "-" + overlay.overlayId;
			}
		} else if (overlay instanceof AirLine) {
			updateAirLine((AirLine) overlay);
			if (QHAppFactory.debug) {
				String msg = "updateOverlay, AirLine options:" + overlay
						+ "-" + overlay.overlayId;
			}
		}
		requestRender();
	}

	/**
	 * Returns the engine id. propertyChanged, iconChanged and styleChanged tell the engine which
	 * parts changed. Each is cleared after it is sent, so the next call only carries new changes.
	 */
	private int updateMarker(Marker marker) {
		int id;
		// A bitmap takes precedence over an image path. With neither, or with no icon at all, the
		// id is 0 and no marker call is made. The text call below still runs with that id when
		// styleChanged is set.
		if (marker.getIcon() != null) {
			if (marker.getIcon().getBitmap() != null) {
				id = MapJNI.updateMarkerBitmap(nativeHandle, marker.overlayId, marker.isVisible(),
						marker.getMinShowlevel(), marker.getMaxShowlevel(), marker.getzIndex(), marker.propertyChanged,
						marker.getPosLng(), marker.getPosLat(), marker.getIcon().getImagePath(),
						marker.getIcon().getBitmap(), marker.iconChanged, marker.getIcon().getAutoDpi(), marker.getAnchorX(),
						marker.getAnchorY(), marker.getLevelScale(), marker.getTitle(), marker.isCollisionEnable(),
						marker.getTouchSize(), marker.getLabelWeight(), marker.isShowImage(), marker.getAlpha(),
						marker.getRotate());
				// Only the bitmap path takes iconChanged, so only this path clears it.
				marker.iconChanged = false;
			} else if (marker.getIcon().getImagePath() == null) {
				id = 0;
			} else {
				id = MapJNI.updateMarker(nativeHandle, marker.overlayId, marker.isVisible(), marker.getMinShowlevel(),
						marker.getMaxShowlevel(), marker.getzIndex(), marker.propertyChanged, marker.getPosLng(),
						marker.getPosLat(), marker.getIcon().getImagePath(), marker.getAnchorX(), marker.getAnchorY(),
						marker.getLevelScale(), marker.getTitle(), marker.isCollisionEnable(), marker.getTouchSize(),
						marker.getLabelWeight(), marker.isShowImage(), marker.getAlpha(), marker.getRotate());
			}
		} else {
			id = 0;
		}
		// The text style call runs whenever styleChanged is set, including with id 0 when no
		// marker call was made.
		if (marker.styleChanged) {
			// Colours are split into 0–255 channels. For example, 0x80FF0000 gives red 255, green
			// 0, blue 0 and alpha 128, and the same split is used for every colour in this class.
			int textColor = marker.getTextColor();
			int textOutlineColor = marker.getTextOutlineColor();
			MapJNI.updateMarkerText(nativeHandle, id, marker.getTextAnchorX(), marker.getTextAnchorY(),
					Color.red(textColor), Color.green(textColor), Color.blue(textColor), Color.alpha(textColor),
					marker.getFontSize(), Color.red(textOutlineColor), Color.green(textOutlineColor),
					Color.blue(textOutlineColor), Color.alpha(textOutlineColor), marker.getLabelMode(),
					marker.getLabelWeight());
			marker.styleChanged = false;
		}
		// Always cleared, even when no marker call was made because the icon was missing.
		marker.propertyChanged = false;
		return id;
	}

	private int updateGround(GroundOverlay overlay) {
		int id;
		// Without a bitmap nothing is sent, the id is 0 and only propertyChanged is cleared.
		if (overlay.getImage().getBitmap() != null) {
			LatLngBounds bounds = overlay.getBounds();
			// The size is derived from the bounds only while both width and height are 0. Once
			// setDimensions stores a nonzero size, later updates reuse it and skip the conversion.
			if (bounds != null && overlay.getWidth() == 0 && overlay.getHeight() == 0) {
				// 由经纬度范围换算图片在地图上的尺寸
				double[] southwest = new double[4];
				southwest[0] = bounds.minX;
				southwest[1] = bounds.minY;
				southwest[2] = bounds.minX;
				southwest[3] = bounds.minY;
				double[] northeast = new double[4];
				northeast[0] = bounds.maxX;
				northeast[1] = bounds.maxY;
				northeast[2] = bounds.maxX;
				northeast[3] = bounds.maxY;
				MapJNI.wgs84ToMap(nativeHandle, southwest);
				MapJNI.wgs84ToMap(nativeHandle, northeast);
				// Each array holds the point in slots 0–1 and again in 2–3, and the size is read
				// from slots 2–3 after wgs84ToMap. For example, converted corners (1000, 2000) and
				// (1600, 2450) give 600×450.
				overlay.setDimensions((int) (northeast[2] - southwest[2]), (int) (northeast[3] - southwest[3]));
			}
			id = MapJNI.updateGround(nativeHandle, overlay.overlayId, overlay.isVisible(), overlay.isCollisionEnable(),
					overlay.getzIndex(), overlay.propertyChanged, overlay.getPosition().longitude,
					overlay.getPosition().latitude, overlay.getWidth(), overlay.getHeight(),
					overlay.getImage().getBitmap(), overlay.imageChanged, overlay.getTransparency(),
					overlay.getAnchorX(), overlay.getAnchorY());
			// Cleared so the bitmap is only marked changed on the call after a new image is set.
			overlay.imageChanged = false;
		} else {
			id = 0;
		}
		overlay.propertyChanged = false;
		return id;
	}

	private int updateMyLocation(MyLocationMarker marker) {
		// Each engine call takes the id returned by the one before it. The method returns the id
		// from the guide-arc call.
		int overlayId = marker.overlayId;
		// Copies the controller's location data into the marker before its getters are read, so
		// the engine receives the latest fix.
		marker.fillData(myLocationData);
		MyLocationConfiguration config = marker.configuration;
		int id = MapJNI.updateMylocation(nativeHandle, overlayId, marker.isVisible(), marker.getLongitude(),
				marker.getLatitude(), marker.getAccuracy(), marker.getDirection(), config.locationMode.ordinal(),
				config.enableDirection, config.showCompass, config.showAccuracy);
		// The accuracy circle style is sent only when the configuration shows the circle.
		if (config.showAccuracy) {
			int fillColor = config.accuracyCircleFillColor;
			int strokeColor = config.accuracyCircleStrokeColor;
			MapJNI.updateMylocationAccuracyStyle(nativeHandle, id, Color.red(fillColor), Color.green(fillColor),
					Color.blue(fillColor), Color.alpha(fillColor), config.accuracyCircleStrokeWidth,
					Color.red(strokeColor), Color.green(strokeColor), Color.blue(strokeColor), Color.alpha(strokeColor));
		}
		// The compass and location bitmaps are sent again on every update in which they apply. The
		// id is replaced by each call's return value.
		if (config.showCompass && config.compassImage != null) {
			boolean autoDpi = config.compassImage.getAutoDpi();
			id = MapJNI.updateMycompassBitmap(nativeHandle, id, config.compassImage.getBitmap(), autoDpi);
		}
		if (marker.isVisible() && config.myLocationImage != null) {
			boolean autoDpi = config.myLocationImage.getAutoDpi();
			id = MapJNI.updateMylocationBitmap(nativeHandle, id, config.myLocationImage.getBitmap(), autoDpi);
		}
		int arcColor = config.guideArcFillColor;
		int arcStrokeColor = config.guideArcStrokeColor;
		int arcId = MapJNI.updateMylocationGuideArcStyle(nativeHandle, id, config.showGuideArc,
				config.guideArcRadius, Color.red(arcColor), Color.green(arcColor), Color.blue(arcColor),
				Color.alpha(arcColor), Color.red(arcStrokeColor), Color.green(arcStrokeColor),
				Color.blue(arcStrokeColor), Color.alpha(arcStrokeColor));
		int lineColor = myLocationMarker.configuration.guideLineColor;
		MapJNI.updateMylocationGuideLine(nativeHandle, arcId, config.guideLine, config.guideLineTargetLng,
				config.guideLineTargetLat, Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor),
				Color.alpha(lineColor));
		return arcId;
	}

	private boolean updateMyLocationCompass(float direction) {
		int overlayId = myLocationMarker.overlayId;
		// Returns false without calling the engine until the marker has been added. A nonzero
		// engine result counts as success.
		if (overlayId == 0)
			return false;
		return MapJNI.updateMylocationCompass(nativeHandle, overlayId, direction) != 0;
	}

	private boolean updateMyLocationPosition(MyLocationData data) {
		int overlayId = myLocationMarker.overlayId;
		// Returns false without calling the engine until the marker has been added. A nonzero
		// engine result counts as success.
		if (overlayId == 0)
			return false;
		return MapJNI.updateMylocationPosition(nativeHandle, overlayId, data.longitude, data.latitude,
				data.accuracy, data.direction, data.direction) != 0;
	}

	private int updateRouteLine(RouteLine line) {
		int id = line.overlayId;
		// Id 0 means the route is new: it is created from its sender and route id, its guide line
		// is set, and its state is sent only if creation returned a nonzero id. An existing route
		// only has its state sent.
		if (id == 0) {
			id = MapJNI.nativeAddOverlayRoute(nativeHandle, line.getSender(), line.getRouteID());
			if (line.getGuideLineStyle() != null) {
				MapJNI.nativeUpdateOverlayRouteGuideLine(nativeHandle, id, line.getGuideLineStyle().isShowGuideline,
						line.getGuideLineStyle().lon1, line.getGuideLineStyle().lat1, line.getGuideLineStyle().lon2,
						line.getGuideLineStyle().lat2);
			}
			if (id != 0) {
				MapJNI.nativeUpdateOverlayRoute(nativeHandle, id, line.isVisible(), line.isActive(),
						line.getCurSegPos(), line.getCurLocation().longitude, line.getCurLocation().latitude,
						line.getShowGuideArrow(), line.isShowLabel());
			}
		} else {
			MapJNI.nativeUpdateOverlayRoute(nativeHandle, id, line.isVisible(), line.isActive(), line.getCurSegPos(),
					line.getCurLocation().longitude, line.getCurLocation().latitude, line.getShowGuideArrow(),
					line.isShowLabel());
		}
		// When creation failed (id 0), no styles are sent and 0 is returned, so addOverlay stores
		// the route under key 0.
		if (id == 0)
			return 0;
		RouteLine.RouteLineStyle style = line.getStyle();
		// Styles for traffic states 0 to 3 (unknown, unblocked, slow, blocked) are sent again on
		// every update of an existing route.
		if (style != null) {
			setRouteLineStyle(style.getUnknownStyle(), id, 0);
			setRouteLineStyle(style.getUnblockedStyle(), id, 1);
			setRouteLineStyle(style.getSlowStyle(), id, 2);
			setRouteLineStyle(style.getBlockedStyle(), id, 3);
		}
		return id;
	}

	private void setRouteLineStyle(Polyline.LineStyle style, int routeId, int trafficState) {
		if (style == null)
			return;
		RouteLine.HighLightLineStyle highLightStyle = null;
		// A HighLightLineStyle is used only when both its left and right sub-styles are set.
		// Otherwise the plain width and colour are sent, so a highlight style missing a side draws
		// as an ordinary line.
		if (style instanceof RouteLine.HighLightLineStyle) {
			RouteLine.HighLightLineStyle candidate = (RouteLine.HighLightLineStyle) style;
			if (candidate.left != null && candidate.right != null) {
				highLightStyle = candidate;
			}
		}
		int width = style.width;
		int color = style.color;
		if (highLightStyle != null) {
			Polyline.LineStyle left = highLightStyle.left;
			Polyline.LineStyle right = highLightStyle.right;
			MapJNI.setHighLightLineStyle(nativeHandle, routeId, trafficState, width, Color.red(color),
					Color.green(color), Color.blue(color), Color.alpha(color), left.width, Color.red(left.color),
					Color.green(left.color), Color.blue(left.color), Color.alpha(left.color), right.width,
					Color.red(right.color), Color.green(right.color), Color.blue(right.color),
					Color.alpha(right.color));
			return;
		}
		MapJNI.setLineStyle(nativeHandle, routeId, trafficState, width, Color.red(color), Color.green(color),
				Color.blue(color), Color.alpha(color));
	}

	private int updatePolyline(Polyline polyline) {
		// The fill and stroke colours are split into channels and sent together with the points
		// and dash settings in one call, whose result becomes the overlay id.
		int color = polyline.getColor();
		int strokeColor = polyline.getStrokeColor();
		return MapJNI.updatePolyline(nativeHandle, polyline.overlayId, polyline.isVisible(), polyline.getzIndex(),
				polyline.getPoints(), Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color),
				polyline.getWidth(), polyline.isAutoWidth(), polyline.isShowArrow(), polyline.isDashLine(),
				polyline.getDashLen(), polyline.getGapLen(), Color.red(strokeColor), Color.green(strokeColor),
				Color.blue(strokeColor), Color.alpha(strokeColor), polyline.getStrokeWidth());
	}

	private int updatePolygon(Polygon polygon) {
		int fillColor = polygon.getFillColor();
		int strokeColor = polygon.getStrokeColor();
		return MapJNI.updatePolygon(nativeHandle, polygon.overlayId, polygon.isVisible(), polygon.getzIndex(),
				polygon.getPoints(), Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor),
				Color.alpha(fillColor), Color.red(strokeColor), Color.green(strokeColor), Color.blue(strokeColor),
				Color.alpha(strokeColor), polygon.getStrokeWidth());
	}

	private int updateCircle(Circle circle) {
		int fillColor = circle.getFillColor();
		int strokeColor = circle.getStrokeColor();
		return MapJNI.updateCircle(nativeHandle, circle.overlayId, circle.isVisible(), circle.getzIndex(),
				circle.getCenterLng(), circle.getCenterLat(), circle.getRadius(), Color.red(fillColor),
				Color.green(fillColor), Color.blue(fillColor), Color.alpha(fillColor), Color.red(strokeColor),
				Color.green(strokeColor), Color.blue(strokeColor), Color.alpha(strokeColor), circle.getStrokeWidth());
	}

	private void updateScaleRuler(ScaleRuler ruler) {
		// The ruler is placed at the negative viewport offset to cancel the view's shift. For
		// example, offsetX 270 sends x -270. No id is returned.
		MapJNI.updateScaleRuler(nativeHandle, ruler.overlayId, ruler.getzIndex(), 0 - getViewportOffsetX(),
				0 - getViewportOffsetY(), 0.0F, ruler.isVisible());
	}

	private int updateCompass(Compass compass) {
		// A compass without an image is not sent and yields id 0.
		if (compass.getImage() == null)
			return 0;
		String imagePath = compass.getImage().getImagePath();
		Bitmap bitmap = compass.getImage().getBitmap();
		boolean autoDpi = compass.getImage().getAutoDpi();
		// The position is adjusted by the viewport offset. For example, x 40 with offsetX -540
		// sends 580.
		return MapJNI.updateCompass(nativeHandle, compass.overlayId, compass.isVisible(), compass.getzIndex(),
				compass.getX() - getViewportOffsetX(), compass.getY() - getViewportOffsetY(), 0, 0, 0, 255, 12,
				imagePath, bitmap, autoDpi);
	}

	private int updateRticLine(RticLine line) {
		int id = MapJNI.updateRticLine(nativeHandle, line.overlayId, line.isVisible(), line.getMinShowlevel(),
				line.getzIndex(), line.getPoints(), line.getColors(), line.getWidth(), line.isAutoWidth(),
				line.isShapesChanged());
		// Cleared after sending, so the shapes are only marked changed on the call after they
		// change.
		line.setShapesChanged(false);
		return id;
	}

	private int updateRoadSign(RoadSign sign) {
		return MapJNI.updateRoadSign(nativeHandle, sign.overlayId, sign.isVisible(), sign.getzIndex(), sign.getX(),
				sign.getY(), sign.getText());
	}

	private int updateAirLine(AirLine line) {
		int color = line.getColor();
		return MapJNI.updateAirLine(nativeHandle, line.overlayId, line.isVisible(), line.getzIndex(),
				line.getPosLng(), line.getPosLat(), Color.red(color), Color.green(color), Color.blue(color),
				Color.alpha(color), line.getWidth());
	}

	/**
	 * 更改当前地图色彩样式
	 * 
	 * @param style
	 *            样式名称
	 * @param colorMode
	 *            色彩模式
	 */
	public void changeStyle(String style, String colorMode) {
		// Does nothing while no engine is attached.
		if (nativeHandle == 0)
			return;
		MapJNI.changeStyle(nativeHandle, style, colorMode);
		if (QHAppFactory.debug) {
			String msg = "changeStyle:" + style + ",colorMode:" + colorMode;
		}
	}
	
	public String getMapStyle() {
	    // Returns "none" while no engine is attached.
	    String mapStyle = "none";
        if (nativeHandle != 0){
            mapStyle = MapJNI.getMapStyle(nativeHandle);
            if (QHAppFactory.debug) {
                String msg = "mapStyle:"+mapStyle;
            }
        }
        return mapStyle;
	}

	public void bind(long pMapGLTextureView) {
		// Both handles must be nonzero for the engine to be called.
		if (nativeHandle != 0 && pMapGLTextureView != 0) {
			MapJNI.nativeBind(nativeHandle, pMapGLTextureView);
		}
	}

	public void unbind(long pMapGLTextureView) {
		if (nativeHandle != 0 && pMapGLTextureView != 0) {
			MapJNI.nativeUnbind(nativeHandle, pMapGLTextureView);
		}
	}

	/**
	 * 地图放大级别控制
	 */
	public void zoomIn() {
		// Does nothing while no engine is attached.
		if (nativeHandle != 0) {
			MapJNI.nativeZoomIn(nativeHandle);
		}
	}

	/**
	 * 地图缩小级别控制
	 */
	public void zoomOut() {
		if (nativeHandle != 0) {
			MapJNI.nativeZoomOut(nativeHandle);
		}
	}
	
	/**
	 * 
	 * @param longitude
	 * @param latitude
	 * @param anchorX
	 * @param anchorY
	 * @param animationTime
	 */
	@Deprecated
	public void anchorTo(double longitude, double latitude, int anchorX,
			int anchorY, int animationTime) {
		if (nativeHandle != 0) {
			// Passes -1 in the pitch slot, like moveTo(LatLng,int). anchorX and anchorY are the
			// screen point to which the location is moved.
			MapJNI.moveTo(nativeHandle, longitude, latitude, animationTime, -1, anchorX, anchorY);
			if (QHAppFactory.debug) {
				String msg = "anchorTo, lon:" + longitude + ",lat:" + latitude;
			}
		}
	}

	/**
	 * 方向引导(正北方向:0)
	 * @param degree
	 * @param animationTime
	 */
	public void rotateTo(float degree, int animationTime) {
		if (nativeHandle != 0) {
			// The last flag is false here, while the combined move-and-rotate paths pass true.
			MapJNI.rotateToCamera(nativeHandle, degree, animationTime, false);
			if (QHAppFactory.debug) {
				String msg = "rotateToCamera, angle:" + degree
						+ ",time:" + animationTime;
			}
		}
	}

	public void rotateTo(int x, int y, float degree, int animationTime) {
		if (nativeHandle != 0) {
			MapJNI.rotateTo(nativeHandle, x, y, degree, animationTime);
			if (QHAppFactory.debug) {
				String msg = "rotateTo, angle:" + degree + ",time:" + animationTime;
			}
		}
	}

	@Deprecated
	private void moveAndRotateTo(double longitude, double latitude, float degree, int animationTime) {
		if (nativeHandle != 0) {
			MapJNI.rotateToCamera(nativeHandle, degree, animationTime, true);
			MapJNI.moveTo(nativeHandle, longitude, latitude, animationTime, -1, -1, -1);
			if (QHAppFactory.debug) {
				String msg = "locateTo, lon:" + longitude + ",lat:" + latitude + ",azimuth:" + degree
						+ ",time:" + animationTime;
			}
		}
	}

	private void moveAndRotateTo(LatLng loc, float degree, int animationTime) {
		if (nativeHandle != 0) {
		    // Starts the rotation before the move, and both use the same animation time.
		    MapJNI.rotateToCamera(nativeHandle,degree, animationTime, true);
			MapJNI.moveTo(nativeHandle, loc.longitude, loc.latitude,
					animationTime, -1,-1,-1);
			if (QHAppFactory.debug) {
				String msg = "locateTo, lon:" + loc.longitude + ",lat:"
						+ loc.latitude + ",azimuth:" + degree + ",time:"
						+ animationTime;
			}
		}
	}
	
	
	/**
	 * 设置地图相机位置<br/>
	 * 可以是直接移动地图中心点坐标<br/>
	 * 或偏移量，缩放比例，旋转角，俯仰角，显示范围<br/>
	 */
	public final void setCameraPosition(CameraUpdate update) {
		// Applies every set field at once (animation time 0) in this fixed order: target, pixel
		// offset, zoom, pitch, rotation, bounds. A null or -1 field is skipped, and bounds are
		// applied last.
		if (nativeHandle == 0)
			return;
		final int animationTime = 0;
		if(update.target != null){
			MapJNI.moveTo(nativeHandle, update.target.longitude, update.target.latitude, animationTime, -1,-1,-1);
		}
		if (update.offsetX != null && update.offsetY != null) {
			MapJNI.offset(nativeHandle, update.offsetX, update.offsetY);
		}
		if (update.zoomDelta != 0) {// 增量级别
			// zoomDelta is resolved against the current zoom and written back into update.zoom,
			// which changes the caller's object. For example, 12.6 plus 1 gives 13.6, which is
			// sent truncated as 13.
			update.zoom = this.getCameraPosition().zoom + update.zoomDelta;
		}
		if (update.zoom != -1) {
			MapJNI.scaleTo(nativeHandle, (int) update.zoom, animationTime, 0);
		}
		if (update.pitch != -1) {
			MapJNI.pitchTo(nativeHandle, (int) update.pitch, animationTime);
		}
		if (update.rotate != -1) {
			MapJNI.rotateToCamera(nativeHandle, (int) update.rotate,animationTime,false);
		}
		if (update.bounds != null) {
			moveToBound(update.bounds, animationTime);
		}
	}

	private void updateViewportForCompassMode(int preMode, int currMode,
			int animationTime) {
		// Nothing happens unless the mode actually changes. Only FOLLOWING and COMPASS move the
		// camera and record lastLocationMode, while NORMAL only sets the engine compass mode. The
		// listener is told about every real change.
		if (preMode == currMode)
			return;
		setCompassMode(currMode);
		if (currMode == LocationMode.NORMAL.ordinal()) {// 普通模式
		} else if (currMode == LocationMode.FOLLOWING.ordinal()) {// 跟随模式
			// Leaving COMPASS for FOLLOWING re-centres north-up and goes back to the 2D pitch
			// (90). Coming from any other mode re-centres north-up and may zoom.
			if (preMode == LocationMode.COMPASS.ordinal()) {
				moveAndRotateTo(myLocationData.longitude,
						myLocationData.latitude, 0, animationTime);
				pitchTo(Pitch2D, animationTime);
			} else {// 一次完成地图平动和转正的动作
				moveAndRotateTo(myLocationData.longitude,
						myLocationData.latitude, 0, animationTime);
				if(this.favoriteScaleLevel != -1){
				    // The zoom gets half the animation time (1000 ms becomes 500 ms), and the full
				    // time goes in the speed slot.
				    scaleTo(favoriteScaleLevel, animationTime/2, animationTime);
				}
			}
			lastLocationMode = currMode;
		} else if (currMode == LocationMode.COMPASS.ordinal()) {// 跟随方向模式
			if (preMode == LocationMode.FOLLOWING.ordinal()) {
				// The map is rotated to the negative of the stored heading. For example, a heading
				// of 30 turns the map to -30.
				moveAndRotateTo(myLocationData.longitude,
						myLocationData.latitude, -myLocationData.direction,
						animationTime);
			} else {// 一次完成地图平动和转动的动作
				moveAndRotateTo(myLocationData.longitude,
						myLocationData.latitude, -myLocationData.direction,
						animationTime);
				if(this.favoriteScaleLevel != -1){
				    scaleTo(favoriteScaleLevel,animationTime/2, animationTime);
				}
			}
			// Every switch into COMPASS ends at pitch 0 (Pitch3D).
			pitchTo(Pitch3D, animationTime);//确保使用3D模式
			lastLocationMode = currMode;
		}
	    if(myLocationListener != null)
			myLocationListener.onMyLocationModeChanged(LocationMode.values()[currMode]);
	}
	
	private void setCompassMode(int locationMode){
		if (nativeHandle == 0)
			return;
		MapJNI.setCompassMode(nativeHandle,	locationMode);
	}

	/**
	 * Called before any camera move that the user or caller starts, so that later location updates
	 * in FOLLOWING or COMPASS mode do not pull the camera back.
	 */
	private void unfollowMyLocationMode() {
		if (followingMyLocation) {
			setMyLocationMode(LocationMode.NORMAL, 0);
		}
	}

	@Deprecated
	public void locateTo(double longitude, double latitude, int animationTime) {
		// Follow mode is left first, so the next location fix does not recentre the map away from
		// this target.
		unfollowMyLocationMode();
		moveAndRotateTo(longitude, latitude, 0, animationTime);
	}

	/**
	 * 地图控制功能
	 */
	@Deprecated
	public void moveTo(double longitude, double latitude, int animationTime) {
		if (nativeHandle != 0) {
			MapJNI.moveTo(nativeHandle, longitude, latitude, animationTime, -1,-1,-1);
			if (QHAppFactory.debug) {
				String msg = "moveTo, lon:" + longitude + ",lat:" + latitude + ",time:" + animationTime;
			}
		}
	}

	public void scrollBy(int xPixel, int yPixel) {
		if (nativeHandle != 0) {
			// Shifts the map by a pixel delta; does nothing while no engine is attached.
			MapJNI.offset(nativeHandle, xPixel, yPixel);
			if (QHAppFactory.debug) {
				String msg = "scrollBy, offsetX:" + xPixel + ",offsetY:" + yPixel;
			}
		}
	}

	public void scaleTo(float scale, int animationTime) {
		// Delegates with speed 0.
		scaleTo(scale, animationTime,0);
	}
	
	public void scaleTo(float scale, int animationTime,int speed) {
		if (nativeHandle != 0) {
			MapJNI.scaleTo(nativeHandle, scale, animationTime,speed);
			if (QHAppFactory.debug) {
				String msg = "scaleTo, scaleLevel:" + scale + ",time:" + animationTime;
			}
		}
	}
	
	/**
	 * 俯仰角设置<br>
	 * =0时为3D模式, =90时为2D模式
	 */
	public void pitchTo(float pitchAngle, int animationTime) {
		// 0 is Pitch3D and 90 is Pitch2D, matching the class constants.
		MapJNI.pitchTo(nativeHandle, pitchAngle, animationTime);
		if (QHAppFactory.debug) {
			String msg = "pitchTo, pitch:" + pitchAngle + ",time:" + animationTime;
		}
	}

	/**
	 * 设置地图缩放级范围<br>
	 * @param min 最小缩放级
	 * @param max 最大缩放级
	 */
	public void setMapScaleLimit(int min,int max){
		if (QHAppFactory.debug) {
			String msg = "setMapScaleLimit:"+min+"-"+max;
		}
		// The limits are passed as given. MinScaleLevel and MaxScaleLevel are not applied here.
		MapJNI.setMapScaleLimit(nativeHandle, min,max);
	}
	
	/**
	 * 移动地图，将指定 LatLng 置于地图中心位置
	 * @param loc 中心点坐标
	 * @param animationTime 移动动画耗时
	 */
	public void locateTo(LatLng loc, int animationTime) {
		unfollowMyLocationMode();
		// Follow mode is left first and the map is turned north-up (rotation 0) while it moves.
		moveAndRotateTo(loc.longitude,loc.latitude,  0, animationTime);
	}
	
	/**
	 * 
	 * @param loc
	 * @param anchorX
	 * @param anchorY
	 * @param animationTime
	 */
	public void anchorTo(LatLng loc, int anchorX, int anchorY, int animationTime) {
		if (nativeHandle != 0) {
			// Like the deprecated overload, this puts the location at the given screen point, with
			// -1 in the pitch slot.
			MapJNI.moveTo(nativeHandle, loc.longitude,loc.latitude, animationTime, -1,anchorX,anchorY);
			if (QHAppFactory.debug) {
				String msg = "anchorTo, lon:" + loc.longitude + ",lat:"+ loc.latitude;
			}
		}
	}
	
	/**
	 * 移动地图<br>
	 * 在animationTime动画耗时内缓慢移动地图中心点至loc<br>
	 * @param loc 将要移动的地图中心点
	 * @param animationTime 地图平移耗时ms
	 */
	public void moveTo(LatLng loc, int animationTime) {
		// -1 is passed as the pitch, the same value CameraUpdate uses for an unset pitch.
		moveTo(loc, animationTime, -1);
	}
	
	/**
	 * 在animationTime动画耗时内缓慢移动地图中心点至loc<br>
	 * @param loc 将要移动至地图中心点的坐标
	 * @param animationTime 地图平移耗时ms
	 * @param pitch 俯仰参数
	 */
	public void moveTo(LatLng loc, int animationTime,int pitch) {
		if (nativeHandle != 0) {
			// The pitch is passed as given; moveTo(LatLng,int) sends -1.
			MapJNI.moveTo(nativeHandle, loc.longitude,loc.latitude, animationTime, pitch,-1,-1);
			if (QHAppFactory.debug) {
				String msg = "moveTo, lon:" + loc.longitude + ",lat:"+ loc.latitude + ",time:" + animationTime;
			}
		}
	}
	
	/**
	 * 设置相机相对屏幕的偏移<br>
	 * @param x [-1,1]
	 * @param y [-1,1]
	 * @param animationTime 动画耗时
	 */
	public void setCameraOffset(float x,float y,int animationTime){
		if(nativeHandle == 0)
			return;
		if (QHAppFactory.debug) {
			String msg = "setCameraOffset, x:"+x+",y:"+y+",time:"+animationTime;
		}
		
		if(glTextureView != null) {
		    // 横向偏移通过移动视口实现,相机横向保持居中
	        setViewport(1 - (1-x)*2, 0);
            x = 0.5F;
		}
		
		// y is passed as given on both paths.
		MapJNI.setCameraOffset(nativeHandle,x, y, animationTime);
	}
	
	/**
	 * 将地图移动到给定矩形范围<br>
	 * @param bound 矩形范围
	 * @param animationTime
	 */
	public void moveToBound(LatLngBounds bound, int animationTime){
		// A null bound is ignored; otherwise the corners are taken from it and passed on.
		if(bound == null)
			return;
		moveToBound(bound.southwestLng(),bound.southwestLat(),bound.northeastLng(),bound.northeastLat(), animationTime);
	}

    /**
     * 获取显示给定范围所需的地图缩放级
     * @param bound 给定的地图范围
     * @param p0 左侧屏幕 尺寸（像素）
     * @param p1 右侧屏幕 尺寸
     * @param p2 上侧屏幕 尺寸
     * @param p3 下侧屏幕 尺寸
     */
    public float getBoundZoom(LatLngBounds bound, int p0, int p1, int p2, int p3) {
        // Returns -1 while no engine is attached. The bound is read without a null check.
        if (nativeHandle == 0){
            return -1;
        }
        return MapJNI.getBoundZoom(nativeHandle, bound.southwestLng(), bound.southwestLat(),
                bound.northeastLng(), bound.northeastLat(), p0, p1, p2, p3);
    }

    public void moveToBound(LatLngBounds bound, int p0, int p1, int p2, int p3) {
        // Moves with padding and no animation.
        moveToBound(bound.southwestLng(),bound.southwestLat(),bound.northeastLng(),bound.northeastLat(), p0, p1, p2, p3, 0);
    }

    /**
     * 移动到给定范围,并保留屏幕边距
     * @param bound 地图范围
     * @param scrollX 边距
     * @param scrollY 边距
     * @param scrollWidth  边距
     * @param scrollHeight  边距
     * @param animationTime 移动时长
     */
    public void moveToBound(LatLngBounds bound, int scrollX, int scrollY, int scrollWidth, int scrollHeight, int animationTime) {
        moveToBound(bound.southwestLng(),bound.southwestLat(),bound.northeastLng(),bound.northeastLat(), scrollX, scrollY, scrollWidth, scrollHeight, animationTime);
    }

    public void animateCamera(CameraUpdate update) {
        // Uses a default duration of 300 ms.
        animateCamera(update, 300L);
    }

    public void animateCamera(CameraUpdate update, long duration) {
        // Follows the same order and -1/null rules as setCameraPosition, but each step is started
        // with the duration cast to int. Steps start one after another without waiting for each
        // other. A zoomDelta is written back into update.zoom here as well.
        if (nativeHandle == 0) return;
        if(QHAppFactory.debug) {
            String msg = "animateCamera:" + update+"-"+duration;
        }
        if(update.target != null){
            MapJNI.moveTo(nativeHandle, update.target.longitude, update.target.latitude, (int)duration, -1,-1,-1);
        }
        if (update.offsetX != null && update.offsetY != null) {
            MapJNI.offset(nativeHandle, update.offsetX, update.offsetY);
        }
        if (update.zoomDelta != 0) {// 增量级别
            update.zoom = getCameraPosition().zoom + update.zoomDelta;
        }
        if (update.zoom != -1) {
            MapJNI.scaleTo(nativeHandle, (int) update.zoom, (int)duration, 0);
        }
        if (update.pitch != -1) {
            MapJNI.pitchTo(nativeHandle, (int) update.pitch, (int)duration);
        }
        if (update.rotate != -1) {
            MapJNI.rotateToCamera(nativeHandle, (int) update.rotate, (int)duration, false);
        }
        if (update.bounds != null) {
            moveToBound(update.bounds, (int)duration);
        }
    }
    
	/**
	 * 将地图移动到给定矩形范围<br>
	 * @param southwestLng 西南角经度
	 * @param southwestLat 西南角纬度
	 * @param northeastLng 东北角经度
	 * @param northeastLat 东北角纬度
	 * @param animationTime
	 */
	public void moveToBound(double southwestLng,double southwestLat,
			double northeastLng,double northeastLat,int animationTime){
		if (nativeHandle == 0)
			return;
		// Follow mode is left first, so location updates do not undo the move.
		unfollowMyLocationMode();
		// The corners go to the engine in west, north, east, south order.
		MapJNI.moveToBound(nativeHandle, southwestLng, northeastLat, northeastLng, southwestLat, animationTime);
		if (QHAppFactory.debug) {
			String msg = "moveToBound, "+southwestLng + ","+northeastLat + "," + northeastLng + "," + southwestLat + ",time:" + animationTime;
		}
	}
	
	private void moveToBound(double southwestLng, double southwestLat,
            double northeastLng, double northeastLat, int p0, int p1, int p2, int p3) {
	    // Delegates with no animation.
	    moveToBound(southwestLng, southwestLat, northeastLng, northeastLat, p0, p1, p2, p3, 0);
	}
	
	/**
	 * 将地图移动到给定矩形范围,并保留屏幕边距<br>
	 * @param southwestLng 西南角经度
	 * @param southwestLat 西南角纬度
	 * @param northeastLng 东北角经度
	 * @param northeastLat 东北角纬度
	 * @param animationTime
	 */
    private void moveToBound(double southwestLng, double southwestLat,
    		double northeastLng, double northeastLat, int p0, int p1, int p2,int p3, int animationTime) {
        if (nativeHandle == 0)
            return;
        unfollowMyLocationMode();
        // Same west, north, east, south order as moveToBound, followed by the four padding values.
        MapJNI.moveToBoundWithPadding(nativeHandle, southwestLng, northeastLat, northeastLng, southwestLat, p0, p1, p2, p3, animationTime);
        if (QHAppFactory.debug) {
            String msg = "moveToBound padding screen:"+southwestLng + ","+southwestLat + "," + northeastLng
                    + "," + northeastLat + ";to:" + p0 + "," + p1+","+p2+","+p3 + ",time:" + animationTime;
        }
    }
    
    /**
     * 获取地图LatLng 和像素Point 间的转换类
     * @return
     */
    public final Projection getProjection() {
        // Returns null while no engine is attached. Callers such as the info-window methods
        // dereference the result, so they need an attached engine.
        if (nativeHandle == 0){
            return null;
        }
        return projection;
    }
    /**
     * 获取UI设置类
     * @return
     */
    public UiSettings getUiSettings() {
        // Returns null while no engine is attached.
        if (nativeHandle == 0){
            return null;
        }
        return uiSettings;
    }

    public final CameraPosition getCameraPosition() {
        if (nativeHandle == 0)
            return null;
        // Fills and returns the static CameraPosition.shared object, so each call overwrites what
        // earlier callers received. Copy the fields if they must outlive the next call. The
        // draw-frame dispatcher reads the same object.
        CameraPosition position = CameraPosition.shared;
        MapJNI.getCameraPosition(nativeHandle, position);
        return position;
    }

    public final MapRectPoint getCameraMapRect() {
        if (nativeHandle == 0)
            return null;
        // Like getCameraPosition, fills and returns the static MapRectPoint.shared object, so each
        // call overwrites the previous result.
        MapRectPoint rect = MapRectPoint.shared;
        MapJNI.getCameraMapRect(nativeHandle, rect);
        return rect;
    }

    public MapRectPoint.MapCameraOffset getCameraOffset() {
        // A new object is returned on every call. Without an engine it is returned unfilled.
        MapRectPoint.MapCameraOffset offset = new MapRectPoint.MapCameraOffset();
        if (nativeHandle == 0)
            return offset;
        MapJNI.getCameraOffset(nativeHandle, offset);
        return offset;
    }

    //-------------------------------InfoWindow相关处理------------------------
    private void addInfoWindowToMapView(InfoWindow infoWindow) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The margins are the projected screen point plus the window's offsets. For example, point
        // (300, 500) with offsets (-50, -120) gives margins 250 and 380.
        Point point = getProjection().toScreenLocation(infoWindow.position);
        params.leftMargin = point.x + infoWindow.xOffset;
        params.topMargin = point.y + infoWindow.yOffset;
        // addView throws if the view already has a parent, which is why showInfoWindow detaches
        // the view first.
        mapView.addView(infoWindow.view, params);
        mapView.invalidate();
    }

    private void removeInfoWindowFromMapView(InfoWindow infoWindow) {
        if (infoWindow == null)
            return;
        mapView.removeView(infoWindow.view);
        mapView.invalidate();
    }

    private void refreshInfoWindow(InfoWindow infoWindow) {
        if (infoWindow == null)
            return;
        View view = infoWindow.view;
        if (view != null && infoWindow.position != null) {
            // Reuses the params given at add time, which are FrameLayout params, and only moves
            // the margins before asking for layout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            Point point = getProjection().toScreenLocation(infoWindow.position);
            params.leftMargin = point.x + infoWindow.xOffset;
            params.topMargin = point.y + infoWindow.yOffset;
            infoWindow.view.requestLayout();
        }
    }

    private void refreshInfoWindows() {
        // Only windows from addInfoWindow are refreshed; currentInfoWindow is handled by
        // resetInfoWindow.
        for (InfoWindow infoWindow : infoWindows.values()) {
            refreshInfoWindow(infoWindow);
        }
    }

    private void resetInfoWindow() {
        // The position is only refreshed when a window is shown and has both a view and a
        // position.
        if (currentInfoWindow != null && currentInfoWindow.view != null && currentInfoWindow.position != null) {
            refreshInfoWindow(currentInfoWindow);
        }
    }

    /**
     * 向地图添加弹出框<br>
     */
    public int addInfoWindow(InfoWindow infoWindow){
        // The view is attached first and the id assigned after. Adding the same InfoWindow twice
        // makes addView throw because the view already has a parent.
        addInfoWindowToMapView(infoWindow);
        nextInfoWindowId++;
        infoWindows.put(nextInfoWindowId, infoWindow);
        return nextInfoWindowId;
    }

    public void removeInfoWindow(int infoWindowId) {
        Integer key = infoWindowId;
        // Unknown ids are ignored. Removed ids are not reused.
        if (infoWindows.containsKey(key)) {
            removeInfoWindowFromMapView(infoWindows.get(key));
            infoWindows.remove(key);
        }
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        if (infoWindow == null)
            return;
        // Only one window can be current; the previous one is removed from the map.
        if (currentInfoWindow != null)
            hideInfoWindow();
        currentInfoWindow = infoWindow;
        // A view still attached is removed from mapView before being added again. removeView does
        // nothing if the view is not a child of mapView.
        if (infoWindow.view.getParent() != null)
            mapView.removeView(infoWindow.view);
        addInfoWindowToMapView(infoWindow);
    }

    public void hideInfoWindow() {
        // With nothing shown, removeInfoWindowFromMapView returns at its null check.
        removeInfoWindowFromMapView(currentInfoWindow);
        currentInfoWindow = null;
    }

    public void updateInfoWindow(LatLng position) {
        // Only moves a shown window that already has a view and a position. The new position
        // replaces the old one before it is projected.
        if (currentInfoWindow != null && currentInfoWindow.view != null && currentInfoWindow.position != null) {
            currentInfoWindow.position = position;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) currentInfoWindow.view.getLayoutParams();
            Point point = getProjection().toScreenLocation(currentInfoWindow.position);
            params.leftMargin = point.x + currentInfoWindow.xOffset;
            params.topMargin = point.y + currentInfoWindow.yOffset;
            currentInfoWindow.view.requestLayout();
        }
    }
	
	public final void setOnOverlayClickListener(OnOverlayClickListener overlayClickListener){
		this.overlayClickListener = overlayClickListener;
	}
	
    public final void setOnMarkerClickListener(OnMarkerClickListener markerClickListener) {
        this.markerClickListener = markerClickListener;
    }
	
	public final void setOnMapLongClickListener(OnMapLongClickListener longClickListener){
		this.mapLongClickListener = longClickListener;
	}
	
	public final void setOnMapDoubleClickListener(OnMapDoubleClickListener doubleClickListener){
		this.mapDoubleClickListener = doubleClickListener;
	}
	
	public final void setOnMapTwoFingleClickListener(OnMapTwoFingleClickListener twoFingleClickListener) {
		this.twoFingerClickListener = twoFingleClickListener;
    }
	
	public final void setOnMapClickListener(OnMapClickListener mapClickListener) {
		this.mapClickListener = mapClickListener;
    }
	
	/**
	 * The registered listener receives onCameraChange and onCameraChangeFinish.
	 */
	public final void setOnMapStatusChangeListener(OnCameraChangeListener cameraChangeListener) {
        this.cameraChangeListener = cameraChangeListener;
    }
	
	public final void setOnMapScrollListener(OnMapScrollListener mapScrollListener) {
        this.mapScrollListener = mapScrollListener;
    }
	
	public final void setOnMyLocationListener(OnMyLocationListener myLocationListener) {
       this.myLocationListener = myLocationListener;
    }
	
	public final void setOnMyLocationClickListener(OnMyLocationClickListener myLocationClickListener) {
		this.myLocationClickListener = myLocationClickListener;
	}
	
	public final void setOnMapMultiTouchListener(OnMapMultiTouchListener mapMultiTouchListener) {
		this.mapMultiTouchListener = mapMultiTouchListener;
    }
	
	public final void setOnMapSnapshotListener(OnMapSnapshotListener mapSnapshotListener) {
		this.mapSnapshotListener = mapSnapshotListener;
    }
	
	public final void setOnMapRectSnapshotListener(OnMapRectSnapshotListener mapRectSnapshotListener) {
		this.mapRectSnapshotListener = mapRectSnapshotListener;
    }
	
	public final void setOnMapResourceSetupCallback(OnMapResourceSetupCallback resourceSetupCallback) {
		this.resourceSetupCallback = resourceSetupCallback;
    }
	
	/**
	 * 
	 * @param statusBarHeight
	 */
	@Deprecated
	public void setStatusBarHeight(int statusBarHeight) {
		// Only the surface-view path applies the offset, as a vertical shift.
		if (mapSurfaceView != null)
			mapSurfaceView.setOffset(0, statusBarHeight);
	}

	@Deprecated
	public void setEventOffset(int height) {
		// Only the surface-view path applies the offset, as a vertical shift.
		if (mapSurfaceView != null)
			mapSurfaceView.setOffset(0, height);
	}
	
	/**
	 * 设置自定义地图<br>
	 * @param mapName 自定义地图名称
	 */
	@Deprecated
	public void setCustomMap(String mapName){
		if (QHAppFactory.debug) {
			String msg = "setCustomMap:"+mapName;
		}
		MapJNI.setCustomMap(nativeHandle, mapName);
	}
	
	public void setMapResLoader(MapResLoader mapResLoader) {
		// Replaces the fallback loader used by toLoadResource.
		this.mapResLoader = mapResLoader;
	}
	
	public void onReceiveCompass(float degree) {
		// Uses a default animation time of 200 ms.
		setMyLocationDirection(degree,200);
	}
	
	public void onReceiveCompass(float degree,int animationTime) {
		setMyLocationDirection(degree,animationTime);
	}
	
	/**
	 * GPS定位或网络定位回调<br>
	 * @param loc<br>
	 * 定位信息（包括经纬度、精度半径等）<br>
	 */    
    public void onReceiveLocation(Location loc) {
        if (loc == null)
            return;
    	// The bearing is used while navigating, or when a GPS fix moves faster than 1.3888… m/s,
    	// which is 5 km/h (5000 m / 3600 s). For example, a GPS fix at 2 m/s uses its bearing, one
    	// at 1 m/s does not, and a network fix only does while navigating.
    	onReceiveLocation(loc,navigateState || (LocationManager.GPS_PROVIDER.equalsIgnoreCase(loc.getProvider()) && loc.getSpeed() > 1.3888888888888888));//5公里每小时
    }
    
    
    /**
     * GPS定位或网络定位回调<br>
     * @param loc<br>
     * 定位信息（包括经纬度、精度半径等）<br>
     * @param usingDirection 是否使用定位中的方向
     * 
     */    
    public void onReceiveLocation(Location loc, boolean usingDirection) {
        if (loc == null)
            return;
        // The coordinates and accuracy are stored even when there is no marker, so they are ready
        // when one is added.
        this.myLocationData.longitude = loc.getLongitude();
        this.myLocationData.latitude  = loc.getLatitude();
        this.myLocationData.accuracy  = loc.getAccuracy();
        if(myLocationMarker==null){
        	return;
        }
        if (QHAppFactory.debug) {
			String msg = "onReceiveLocation,loc"+loc+",usingDirection:"+usingDirection;
		}
        if(usingDirection){
        	myLocationData.direction = loc.getBearing();
        	// Recording the time starts the 10 s window in which compass headings are ignored.
        	lastCompassUpdateTime = System.currentTimeMillis();
        }
        myLocationMarker.fillLocation(loc.getLatitude(), loc.getLongitude());
        myLocationMarker.fillDirection(myLocationData.direction);
        // The engine marker is updated before the frozen check, so a frozen map still shows the
        // marker moving.
        updateMyLocationPosition(myLocationData);
        if(this.locationFrozen) {
        	return;
        }
        // FOLLOWING re-centres north-up, and COMPASS rotates to the negative heading, each over
        // 1000 ms.
        if (myLocationMarker.configuration.locationMode == LocationMode.FOLLOWING) {
            moveAndRotateTo(myLocationData.longitude,myLocationData.latitude, 0, 1000);
        }else if (myLocationMarker.configuration.locationMode == LocationMode.COMPASS) {
            moveAndRotateTo(myLocationData.longitude,myLocationData.latitude, -myLocationData.direction, 1000);
        }
    }
    
    
    /**
     * 更新方向信息<br>
     * @param degree
     */
	public void setMyLocationDirection(float degree,int animationTime) {
		if (locationFrozen)
            return;
		if (QHAppFactory.debug) {
			String msg = "setMyLocationDirection:"+degree;
		}
		// The checks run in this order: frozen, not following the compass, navigating, a GPS
		// bearing in the last 10 s, and a change below 2 degrees. When the compass is not being
		// followed, only the marker's compass turns, and the stored heading is not changed.
		if(!followCompassDirection){
		    if (myLocationEnabled && myLocationMarker.overlayId != 0) {
                updateMyLocationCompass(degree);
            }
		    return;
		}else if(navigateState){//导航中不再适用
			return;
		}else if(Math.abs(System.currentTimeMillis()-lastCompassUpdateTime) < 10*1000){//10s内收到过定位方向时不使用指南针
			return;
		}else if(Math.abs(degree - myLocationData.direction) < 2){
			return;//差2度才更新
		}
		myLocationData.direction = degree;
        if(myLocationMarker == null)
            return;
        myLocationMarker.fillDirection(myLocationData.direction);
        //更新方向到my location层
        updateMyLocationCompass(myLocationData.direction);
        // In COMPASS mode the map is also recentred and turned to the negative of the new heading.
        if (myLocationMarker.configuration.locationMode == LocationMode.COMPASS) {
            moveAndRotateTo(myLocationData.longitude, myLocationData.latitude,-myLocationData.direction,animationTime);
        }
	}
	
	/**
	 * 设置地图方向跟随手机/汽车指南针方向
	 * @param enable
	 */
	public void setMapFollowCompassDirection(boolean enable){
		// When true, compass headings can rotate the marker's stored heading and the COMPASS
		// camera. See setMyLocationDirection.
		this.followCompassDirection = enable;
	}

	public boolean isMapFollowCompassDirection() {
		return followCompassDirection;
	}

    @Deprecated
    public boolean isPtInFrustum(double lon, double lat) {
        // Returns false while no engine is attached.
        if (nativeHandle == 0) return false;
        return MapJNI.isPtInFrustum(nativeHandle, lon, lat);
    }

    @Deprecated
    public boolean isPtInScreen(double lon, double lat) {
        if (nativeHandle == 0) return false;
        return MapJNI.isPtInScreen(nativeHandle, lon, lat);
    }
    
    /**
     * Returns false while no engine is attached.
     */
    public boolean isPtInFrustum(LatLng latLng) {
        if (nativeHandle == 0) return false;
        return MapJNI.isPtInFrustum(nativeHandle, latLng.longitude, latLng.latitude);
    }

    public boolean isPtInScreen(LatLng latLng) {
        if (nativeHandle == 0) return false;
        return MapJNI.isPtInScreen(nativeHandle, latLng.longitude, latLng.latitude);
    }

	public void takeRectSnapshot(int borderWidth, int borderHeight, int maxWidth, int maxHeight) {
		// The four sizes are passed to the engine unchanged.
		MapJNI.takeRectSnapshot(this.nativeHandle, borderWidth, borderHeight, maxWidth, maxHeight);
	}
	/**
	 * 地图捕获快照截图<br>
	 * 结果通过OnMapSnapshotListener回调
	 */
	public void takeSnapshot(){
		MapJNI.takeSnapshot(nativeHandle);
	}
	
	public void takeRectSnapshot(double lon1, double lat1, double lon2, double lat2, int resolution){
		MapJNI.takeBundSnapshot(nativeHandle, lon1, lat1, lon2, lat2, resolution);
	}
	
	public void cancelRectSnapshot(){
		MapJNI.cancelRectSnapshot(nativeHandle);
	}

	//--------------- native回调 ---------------------//
	void onCameraChanged() {
		// Runs the same body inline on the main thread, or posts it there. Info windows are
		// repositioned before the listener is told, so it sees them already moved. Exceptions are
		// printed and not rethrown.
		if (isUiThread()) {
			try {
				if (currentInfoWindow != null) {
					resetInfoWindow();
				}
				refreshInfoWindows();
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		// A posted runnable reads currentInfoWindow and cameraChangeListener when it runs, not
		// when the callback arrived.
		mainHandler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					if (currentInfoWindow != null) {
						resetInfoWindow();
					}
					refreshInfoWindows();
					if (cameraChangeListener != null) {
						cameraChangeListener.onCameraChange();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	void onCameraChangeFinish(final int animationType) {
		// Returns before logging or posting when no listener is set.
		if (cameraChangeListener == null)
			return;
		if (QHAppFactory.debug) {
			String msg = "onCameraChangeFinish,animationType:" + animationType;
		}
		if (isUiThread()) {
			try {
				cameraChangeListener.onCameraChangeFinish(animationType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					cameraChangeListener.onCameraChangeFinish(animationType);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	void onDtiPointClick(final double lon, final double lat, final int kind, final int id, final int type1,
			final int type2) {
		// With no listener, nothing is done. The listener's boolean result is not used.
		if (mapClickListener == null)
			return;
		if (QHAppFactory.debug) {
			String msg = "onDtiPointClick, id:" + id + ",type1:" + type1 + ",type2:" + type2;
		}
		if (isUiThread()) {
			try {
				mapClickListener.onDtiPointClick(lon, lat, kind, id, type1, type2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					mapClickListener.onDtiPointClick(lon, lat, kind, id, type1, type2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	void onMapClick(int x, int y, final double lon, final double lat) {
		if (mapClickListener == null)
			return;
		if (isUiThread()) {
			try {
				// The engine gives longitude then latitude, but LatLng.make takes latitude first.
				// The screen x and y are not used.
				LatLng point = LatLng.make(lat, lon);
				mapClickListener.onMapClick(point);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					LatLng point = LatLng.make(lat, lon);
					mapClickListener.onMapClick(point);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	void onMapDoubleClick(int x, int y, final double lon, final double lat) {
		if (mapDoubleClickListener == null)
			return;
		if (isUiThread()) {
			try {
				// LatLng.make takes latitude first. The screen x and y are not used.
				LatLng point = LatLng.make(lat, lon);
				mapDoubleClickListener.onMapDoubleClick(point);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					LatLng point = LatLng.make(lat, lon);
					mapDoubleClickListener.onMapDoubleClick(point);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	void onMapLongPressed(int x, int y, final double lon, final double lat) {
		if (mapLongClickListener == null)
			return;
		if (isUiThread()) {
			try {
				// LatLng.make takes latitude first. The screen x and y are not used.
				LatLng point = LatLng.make(lat, lon);
				mapLongClickListener.onMapLongClick(point);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					LatLng point = LatLng.make(lat, lon);
					mapLongClickListener.onMapLongClick(point);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	void onMapTwoFingleClick(int x, int y, final double lon, final double lat) {
		if (twoFingerClickListener == null)
			return;
		if (isUiThread()) {
			try {
				// LatLng.make takes latitude first. The screen x and y are not used.
				LatLng point = LatLng.make(lat, lon);
				twoFingerClickListener.onMapTwoFingleClick(point);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					LatLng point = LatLng.make(lat, lon);
					twoFingerClickListener.onMapTwoFingleClick(point);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	void onMapMove() {
		if (isUiThread()) {
			try {
				if (mapScrollListener != null) {
					mapScrollListener.onMapScroll();
				}
				// Any scroll leaves follow mode, so a user drag is not undone by the next location
				// fix.
				unfollowMyLocationMode();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					if (mapScrollListener != null) {
						mapScrollListener.onMapScroll();
					}
					unfollowMyLocationMode();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	void onMapMultiTouch(int action, int pointerCount, float x, float y, float distance) {
		// Runs on the calling thread without posting. Follow mode is left on every multi-touch
		// event. A render is only requested when a listener is set.
		try {
			unfollowMyLocationMode();
			if (mapMultiTouchListener != null) {
				mapMultiTouchListener.onMapMultiTouch(action, pointerCount, x, y, distance);
				if (glTextureView != null) {
					glTextureView.requestRender();
					return;
				}
				mapSurfaceView.requestRender();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void onMapRectSnapshot(int width, int height, int format, byte[] pixels) {
		try {
			if (mapRectSnapshotListener != null) {
				// The pixels are copied into a new ARGB_8888 bitmap and the format argument is not
				// consulted. The array needs width×height×4 bytes, for example 20000 for 100×50. A
				// shorter array makes copyPixelsFromBuffer throw, and that exception is caught
				// below.
				ByteBuffer buffer = ByteBuffer.wrap(pixels);
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				bitmap.copyPixelsFromBuffer(buffer);
				mapRectSnapshotListener.onMapRectSnapshot(bitmap);
				if (glTextureView != null) {
					glTextureView.requestRender();
					return;
				}
				mapSurfaceView.requestRender();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void onMapSnapshot(int width, int height, int format, byte[] pixels) {
		try {
			if (mapSnapshotListener != null) {
				// Same conversion as the rect snapshot: an ARGB_8888 bitmap of width×height, built
				// on the calling thread.
				ByteBuffer buffer = ByteBuffer.wrap(pixels);
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				bitmap.copyPixelsFromBuffer(buffer);
				mapSnapshotListener.onMapSnapshot(bitmap);
				if (glTextureView != null) {
					glTextureView.requestRender();
					return;
				}
				mapSurfaceView.requestRender();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void onOverlayActionFinished(final int overlayId) {
		if (isUiThread()) {
			// Runs inline on the main thread, otherwise posted there.
			fireOverlayActionFinished(overlayId);
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public final void run() {
				fireOverlayActionFinished(overlayId);
			}
		});
	}

	private void fireOverlayActionFinished(int overlayId) {
		try {
			if (QHAppFactory.debug) {
				String msg = "fireOverlayActionFinished,overlay:" + overlayId;
			}
			// Unknown ids are ignored, and only a Marker reacts to the finished action.
			Overlay overlay = overlays.get(overlayId);
			if (overlay == null)
				return;
			if (overlay instanceof Marker) {
				((Marker) overlay).onOverlayActionFinished();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void onOverlayClick(final int[] overlayIds) {
		if (isUiThread()) {
			fireOverlayClick(overlayIds);
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public final void run() {
				fireOverlayClick(overlayIds);
			}
		});
	}

	private void fireOverlayClick(int[] overlayIds) {
		try {
			// Ids missing from overlays are dropped. For example, ids [7, 99, 3] with 99 unknown
			// give [o7, o3], and o7 decides which listeners are called.
			List<Overlay> clicked = new ArrayList<Overlay>(overlayIds.length);
			for (int i = 0; i < overlayIds.length; i++) {
				Overlay overlay = overlays.get(overlayIds[i]);
				if (overlay != null) {
					clicked.add(overlay);
				}
			}
			if (clicked.isEmpty())
				return;
			if (QHAppFactory.debug) {
				String msg = "onOverlayClick,overlay:" + clicked.get(0);
			}
			Overlay overlay = clicked.get(0);
			// The Marker and my-location listeners' return values are not used. Whether the
			// overlay handles the click itself depends only on overlayClickListener.
			if (overlay instanceof Marker) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick((Marker) overlay);
				}
			} else if (overlay instanceof MyLocationMarker && myLocationClickListener != null) {
				myLocationClickListener.onMyLocationClick();
			}
			// 监听者未处理时由Overlay自己处理点击
			if (overlayClickListener == null || !overlayClickListener.onOverlayClick(clicked)) {
				overlay.onClick();
			}
			requestRender();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void onPoiClick(double lon, double lat, String name, int category, int specVer, int dataVer, int dataSrc,
			int tile, int entity) {
		if (mapClickListener == null)
			return;
		if (QHAppFactory.debug) {
			String msg = "onPoiClick,name:" + name + ",specVer:" + specVer + ",dataVer:" + dataVer + ",dataSrc:"
					+ dataSrc + ",tile:" + tile + ",entity:" + entity;
		}
		// The POI is built before the thread check, so the inline and posted paths deliver the
		// same object.
		final MapPoi poi = new MapPoi();
		poi.position = LatLng.make(lat, lon);
		poi.name = name;
		poi.styleID = category;
		poi.specVer = specVer;
		poi.dataVer = dataVer;
		poi.dataSrc = dataSrc;
		poi.tileId = tile;
		poi.entityNO = entity;
		if (isUiThread()) {
			try {
				mapClickListener.onMapPoiClick(poi);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public final void run() {
				try {
					mapClickListener.onMapPoiClick(poi);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Has an empty body, so mapIdleListener is not called from here.
	 */
	void onMapIdle() {
	}

	public int getEventStyle(int mapStyle, int lat, int lon){
		// Returns -1 while no engine is attached.
		if(nativeHandle==0)
			return -1;
		int result = MapJNI.getEventStyle(nativeHandle, mapStyle, lat, lon);
		return result;
	}
	
	public byte[] getStyleImage(int style, int type){
		// Returns null while no engine is attached.
		if(nativeHandle==0)
			return null;
		return MapJNI.getStyleImage(nativeHandle, style, type);
	}

	/**
	 * 获取地图资源,优先使用resourceSetupCallback,其次使用mapResLoader
	 * @param pack
	 * @param name
	 * @param suffix
	 * @return
	 */
	protected byte[] toLoadResource(int color_mode,String pack, String name, String suffix) {
		String msg = "========== toLoadResource:" + pack + "," + name + "," + suffix;
		byte[] srcBytes = null;
		// A non-null result from the callback is returned as is. A null result or an exception
		// falls through to mapResLoader, so the callback can override single resources. color_mode
		// is not passed to the loader.
		try {
			if(resourceSetupCallback != null){
				srcBytes = resourceSetupCallback.toLoadResource(color_mode, pack, name, suffix);
				if(srcBytes != null){
					return srcBytes;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		srcBytes = mapResLoader.load(pack, name, suffix);
		if (QHAppFactory.debug) {
        	if(srcBytes != null) {
        		String loadMsg = "load mapres from package:" + suffix + ",resource size:"+srcBytes.length;
        	} else {
        		String loadMsg = "load mapres from package FAIL:" + suffix;
        	}
		}
		return srcBytes;
	}

	/**
	 * 通过resourceSetupCallback加载图片资源<br>
	 * @param name
	 * @return
	 */
	protected byte[] toLoadImage(String name) {
		// There is no fallback: without a callback, or when it throws, null is returned.
		try {
			String msg = "========== toLoadImage:" + name;
			if(resourceSetupCallback != null){
				return resourceSetupCallback.toLoadImage(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 通过resourceSetupCallback加载自定义地图风格<br>
	 * @return 自定义配置,未设置回调时为null
	 */
	protected HashMap<String, String> toSetupCustomStyle(int styleType, String styleName, HashMap<String, String> styleConfig){
		// Without a callback, or when it throws, null is returned and styleConfig is not changed
		// here.
		try {
			String msg = "========== toSetupCustomStyle: " + styleType + "," +styleName;
			if(resourceSetupCallback != null){
				return resourceSetupCallback.toSetupCustomStyle(styleType, styleName, styleConfig);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	//-------------------我的位置相关操作---------------

	/**
	 * 设置我的位置,一般处于定位回调中<br>
	 * @param myLocationData
	 */
	public void setMyLocationData(MyLocationData myLocationData){
		// Stores the caller's object itself, so later changes the caller makes to it show up here.
		// The data is kept even when the location layer is disabled or not yet added, so
		// setMyLocationConfiguration can use it later.
		if (myLocationData == null)
			return;
		this.myLocationData = myLocationData;
		if(QHAppFactory.debug) {
			String msg = "setMyLocationData:"+myLocationData;
		}
		if(!myLocationEnabled)
			return;
		//更新坐标到my location层
		if(myLocationMarker.overlayId == 0) 
			return;
		myLocationMarker.fillData(myLocationData);
		updateMyLocationPosition(myLocationData);
		// Following modes recentre on the new fix over 1000 ms, turning to the negative heading in
		// COMPASS mode.
		if(myLocationMarker.configuration.locationMode == LocationMode.FOLLOWING){
			moveAndRotateTo(this.myLocationData.longitude,this.myLocationData.latitude, 0, 1000);
		}else if(myLocationMarker.configuration.locationMode == LocationMode.COMPASS){
			moveAndRotateTo(this.myLocationData.longitude,this.myLocationData.latitude, -this.myLocationData.direction, 1000);
		}
	}

	public MyLocationData getLocationData() {
		return myLocationData;
	}

	public void setMyLocationConfiguration(MyLocationConfiguration configuration, int animationTime) {
		// A disabled location layer ignores the call, and the configuration is not stored.
		if (myLocationMarker == null)
			return;
		if (!myLocationEnabled)
			return;
		// The previous mode is read before the configuration is replaced, so the mode transition
		// below compares old and new.
		int preMode = myLocationMarker.configuration.locationMode.ordinal();
		myLocationMarker.configuration = configuration;
		// The first call adds the marker with the current location data. Later calls update it in
		// place.
		if (myLocationMarker.overlayId == 0) {
			myLocationMarker.fillData(myLocationData);
			addOverlay(myLocationMarker);
		} else {
			updateOverlay(myLocationMarker);
		}
		updateViewportForCompassMode(preMode, configuration.locationMode.ordinal(), animationTime);
	}

	public MyLocationConfiguration getLocationConfigeration() {
		if (myLocationMarker == null)
			return null;
		return myLocationMarker.configuration;
	}

	/**
	 * Disabling removes the marker. Enabling does not add it back; that happens on the next
	 * setMyLocationConfiguration.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		if (QHAppFactory.debug) {
			String msg = "setMyLocationEnabled:" + enabled;
		}
		this.myLocationEnabled = enabled;
		if (!enabled && myLocationMarker.overlayId > 0) {
			removeOverlay(myLocationMarker);
		}
	}

	public int setMyLocationGuideLine(boolean enabled, double lat, double lng) {
		if (QHAppFactory.debug) {
			String msg = "setMyLocationGuideLine:" + enabled + ",lat:" + lat + ",lng" + lng;
		}
		if (myLocationMarker == null)
			return 0;
		// The target is stored in the configuration so later full updates send it again. The
		// engine call takes longitude before latitude. Returns 0 when there is no marker.
		myLocationMarker.configuration.setGuideLine(enabled);
		myLocationMarker.configuration.setGuideLineTarget(lat, lng);
		int lineColor = myLocationMarker.configuration.guideLineColor;
		return MapJNI.updateMylocationGuideLine(nativeHandle, myLocationMarker.overlayId, enabled, lng, lat,
				Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor), Color.alpha(lineColor));
	}

	@Deprecated
	public boolean setMyLocationMode(LocationMode mode, int animationTime) {
		// Returns false when there is no marker or the mode is unchanged, and true after a switch.
		if (myLocationMarker == null)
			return false;
		int preMode = myLocationMarker.configuration.locationMode.ordinal();
		int currMode = mode.ordinal();
		if (preMode == currMode)
			return false;
		if (QHAppFactory.debug) {
			String msg = "setMyLocationMode,last:" + LocationMode.values()[preMode] + "=>will:"
					+ LocationMode.values()[currMode] + ",animationTime:" + animationTime;
		}
		// The mode is set before the overlay update, so the engine receives the new mode before
		// the camera transition starts.
		myLocationMarker.configuration.locationMode = mode;
		updateOverlay(myLocationMarker);
		updateViewportForCompassMode(preMode, currMode, animationTime);
		return true;
	}

	public LocationMode getMyLocationMode() {
		if (myLocationMarker == null)
			return LocationMode.NORMAL;
		return myLocationMarker.configuration.locationMode;
	}

	public LocationMode getLastMyLocationMode() {
		// Gives the last FOLLOWING or COMPASS mode, looked up by the stored ordinal.
		return LocationMode.values()[lastLocationMode];
	}

	@Deprecated
	public MyLocationMarker getMyLocationMarker() {
		return myLocationMarker;
	}

	/**
	 * 恢复上次设置的我的位置模式<br>
	 * 当前为普通模式时,恢复上次的模式;上次也为普通模式时进入跟随模式<br>
	 * @param animationTime 位置/角度矫正动画耗时
	 */
	public LocationMode refollowMyLocationMode(int animationTime) {
		if (QHAppFactory.debug) {
			String msg = "refollowMyLocationMode:" + animationTime;
		}
		// 我的位置模式
		LocationMode lastLocationMode = this.getMyLocationMode();
		if (lastLocationMode == LocationMode.NORMAL) {
			if (this.lastLocationMode == LocationMode.NORMAL.ordinal())
				lastLocationMode = LocationMode.FOLLOWING;
			else
				lastLocationMode = LocationMode.values()[this.lastLocationMode];
			setMyLocationMode(lastLocationMode, animationTime);
		}
		return lastLocationMode;
	}

	public void setFavoriteScaleLevel(float favoriteScaleLevel) {
		if (QHAppFactory.debug) {
			String msg = "setFavoriteScaleLevel:" + favoriteScaleLevel;
		}
		// -1 disables the extra zoom in updateViewportForCompassMode.
		this.favoriteScaleLevel = favoriteScaleLevel;
	}

	public float getFavoriteScaleLevel() {
		return favoriteScaleLevel;
	}

	//-------------------图层开关---------------
	public void setBuildingsEnabled(boolean enabled) {
		// The flag is stored before the engine call, and the getter returns the stored flag
		// without asking the engine.
		this.buildingsEnabled = enabled;
		MapJNI.setBuildingsEnabled(nativeHandle, enabled);
		requestRender();
	}

	public boolean isBuildingsEnabled() {
		return buildingsEnabled;
	}

	public void setTrafficEventEnabled(boolean enabled) {
		// Stored, sent to the engine, then a render is requested.
		this.trafficEventEnabled = enabled;
		MapJNI.setTrafficEventEnabled(nativeHandle, enabled);
		requestRender();
	}

	public boolean isTrafficEventEnabled() {
		return trafficEventEnabled;
	}

	public void setTrafficEventFreq(int freq) {
		// The frequency is passed to the engine as given.
		MapJNI.setTrafficEventFreq(nativeHandle, freq);
	}

	public void setTrafficStateEnabled(boolean enabled) {
		// Stored, sent to the engine, then a render is requested.
		this.trafficStateEnabled = enabled;
		MapJNI.setTrafficStateEnabled(nativeHandle, enabled);
		requestRender();
	}

	public boolean isTrafficStateEnabled() {
		return trafficStateEnabled;
	}

	public void setTrafficStateFreq(int freq) {
		MapJNI.setTrafficStateFreq(nativeHandle, freq);
	}

	public void setNavigateState(boolean navigateState) {
		// Besides the engine mode, this flag makes onReceiveLocation use the fix bearing and makes
		// setMyLocationDirection ignore compass headings.
		this.navigateState = navigateState;
		MapJNI.setNaviMode(nativeHandle, navigateState);
		if (QHAppFactory.debug) {
			String msg = "setNavigateState:" + navigateState;
		}
	}

	public boolean isNavigateState() {
		return navigateState;
	}
	
	/**
	 * 根据传入的经纬度坐标，返回两点之间的距离<br>
	 * 与地图级别无关
	 * @return
	 */
	public double getDistance(double lon1,double lat1,double lon2,double lat2){
		// Does not use nativeHandle, so it works whatever the map state or zoom level.
		return MapJNI.getDistance(lon1,lat1,lon2,lat2);
	}
	
	public void viewOverlayInScreen(Overlay marker) {
		if (nativeHandle == 0)
			return;
		// Only overlays that are currently recorded are considered, and only a RouteLine supplies
		// bounds. Any other type returns without moving the camera.
		if (!overlays.containsKey(marker.overlayId)) {
			return;
		}
		if (QHAppFactory.debug) {
			String msg = "viewOverlayInScreen:" + marker;
		}
		LatLngBounds bound = null;
		if (marker instanceof RouteLine) {
			bound = ((RouteLine) marker).getBound();
		}
		if (bound == null)
			return;
		// The bounds are cloned before scaling, so the route's own bounds stay unchanged. The
		// enlarged bounds are framed over 500 ms.
		bound = bound.clone();
		bound.scale(1.2,1.2);
		moveToBound(bound,500);
	}

    public void getRoadSignSegment(int i, RoadSign.RoadSignSegment segment) {
        // The segment object is passed to the engine together with the index.
        MapJNI.getRoadSignSegment(this.nativeHandle, i, segment);
    }

    public void clearMapCache() {
        // Passes the handle to the engine without checking it.
        MapJNI.clearMapCache(nativeHandle);
    }

	/**
	 * 将绘制回调转交给OnMapDrawFrameCallback
	 */
	class MapDrawFrameDispatcher {
		/**
		 * Set right after construction in setOnMapDrawFrameCallback; drawFrame uses it without a
		 * check.
		 */
		OnMapDrawFrameCallback callback;
		private MapCtrl mapCtrl = MapCtrl.this;

		public final void drawFrame(GL10 gl) {
			// Refills the shared CameraPosition on every frame, so the object is only valid during
			// the callback. It is null while no engine is attached.
			callback.onMapDrawFrame(gl, mapCtrl.getCameraPosition());
		}
	}

	/**
	 * toLoadResource can override single resources, and a null result falls back to mapResLoader.
	 * toLoadImage and toSetupCustomStyle have no fallback.
	 */
	public interface OnMapResourceSetupCallback {
		byte[] toLoadImage(String name);

		byte[] toLoadResource(int colorMode, String pack, String name, String suffix);

		HashMap<String, String> toSetupCustomStyle(int styleType, String styleName, HashMap<String, String> styleConfig);
	}

	public interface OnCameraChangeListener {
		int QACTION_MAP_ANY_LOCATETO = 102;
		int QACTION_MAP_BOUNDTO = 108;
		int QACTION_MAP_DRAG_UP = 112;
		int QACTION_MAP_FIXED_PITCHTO = 104;
		int QACTION_MAP_FIXED_ROTATETO = 103;
		int QACTION_MAP_GESTURE_DOUBLE = 109;
		int QACTION_MAP_GESTURE_FLING = 110;
		int QACTION_MAP_GRADETO = 105;
		int QACTION_MAP_NAVI_LOCATETO = 100;
		int QACTION_MAP_NORM_LOCATETO = 101;
		int QACTION_MAP_PITCHTO = 107;
		int QACTION_MAP_QUEUE_ACTION = 111;
		int QACTION_MAP_ROTATETO = 106;

		void onCameraChange();

		void onCameraChangeFinish(int animationType);
	}

	public interface OnMapClickListener {
		/**
		 * The boolean results of onDtiPointClick and onMapPoiClick are not used by this class.
		 */
		boolean onDtiPointClick(double lon, double lat, int kind, int id, int type1, int type2);

		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapIdleListener {
		void onMapIdle();
	}

	public interface OnMapTwoFingleClickListener {
		void onMapTwoFingleClick(LatLng point);
	}

	public interface OnMapDoubleClickListener {
		void onMapDoubleClick(LatLng point);
	}

	public interface OnMyLocationClickListener {
		/**
		 * The return value is not used by fireOverlayClick.
		 */
		boolean onMyLocationClick();
	}

	public interface OnMyLocationListener {
		void onMyLocationModeChanged(LocationMode mode);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMapScrollListener {
		void onMapScroll();
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnOverlayClickListener {
		/**
		 * Returning true keeps the clicked overlay's own onClick from running. The list contains
		 * only recorded overlays, with the first one driving the typed listeners.
		 */
		boolean onOverlayClick(List<Overlay> overlays);
	}

	public interface OnMarkerClickListener {
		/**
		 * The return value is not used. Only OnOverlayClickListener can stop the overlay's own
		 * onClick.
		 */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapRectSnapshotListener {
		void onMapRectSnapshot(Bitmap bitmap);
	}

	public interface OnMapSnapshotListener {
		void onMapSnapshot(Bitmap bitmap);
	}

	public interface OnMapMultiTouchListener {
		void onMapMultiTouch(int action, int pointerCount, float x, float y, float distance);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	public interface OnMapDrawFrameCallback {
		/**
		 * position is the shared CameraPosition refilled for this frame, or null while no engine
		 * is attached.
		 */
		void onMapDrawFrame(GL10 gl, CameraPosition position);
	}
}
