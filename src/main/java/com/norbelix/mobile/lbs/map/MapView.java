/*
 * FrameLayout that hosts one rendering view, either MapGLTextureView or MapSurfaceView, chosen in
 * init from MapOptions.textureView. init must run before getMap, onPause, onResume or onDestroy,
 * since those use whichever view was created and fall back to surfaceMap when textureMap is null.
 * The lifecycle methods forward to the hosted view and also set the engine mode through MapJNI
 * with that view's mapHandle: 1 on pause, 0 on resume.
 */
package com.norbelix.mobile.lbs.map;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;

public class MapView extends FrameLayout {
	private MapGLTextureView textureMap = null;
	private MapSurfaceView surfaceMap = null;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Exceptions from adding a child are printed and swallowed, and invalidate runs only when the
	 * add succeeded.
	 */
	@Override
	public void addView(View child) {
		try {
			super.addView(child);
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The texture view is preferred; if init created neither view, surfaceMap is null and this
	 * throws NullPointerException.
	 */
	public MapCtrl getMap() {
		if (this.textureMap != null) {
			return this.textureMap.getMapCtrl();
		}
		return this.surfaceMap.getMapCtrl();
	}

	public long init(Context context) {
		return init(context, null);
	}

	/**
	 * A texture view is torn down with onDestroy, a surface view with requestRelease.
	 */
	public final void onDestroy() {
		boolean debug = QHAppFactory.debug;
		if (this.textureMap != null) {
			this.textureMap.onDestroy();
		} else {
			this.surfaceMap.requestRelease();
		}
	}

	public final void onPause() {
		boolean debug = QHAppFactory.debug;
		// locationFrozen is set before the view pauses and cleared in onResume before the view
		// resumes.
		getMap().locationFrozen = true;
		if (this.textureMap != null) {
			this.textureMap.onPause();
			MapJNI.changeMode(textureMap.mapHandle, 1);
		} else {
			this.surfaceMap.onPause();
			MapJNI.changeMode(surfaceMap.mapHandle, 1);
		}
	}

	public final void onResume() {
		boolean debug = QHAppFactory.debug;
		getMap().locationFrozen = false;

		if (this.textureMap != null) {
			this.textureMap.onResume();
			// Navigation mode is re-sent from MapCtrl's state on every resume, before mode 0 is
			// restored.
			if (getMap().isNavigateState()) {
				MapJNI.setNaviMode(textureMap.mapHandle, true);
			} else {
				MapJNI.setNaviMode(textureMap.mapHandle, false);
			}
			MapJNI.changeMode(textureMap.mapHandle, 0);
		} else {
			this.surfaceMap.onResume();
			if (getMap().isNavigateState()) {
				MapJNI.setNaviMode(surfaceMap.mapHandle, true);
			} else {
				MapJNI.setNaviMode(surfaceMap.mapHandle, false);
			}
			MapJNI.changeMode(surfaceMap.mapHandle, 0);
		}
	}

	@Override
	public void removeView(View child) {
		try {
			super.removeView(child);
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the value from initMap, or 0 if any Exception is thrown along the way; a null
	 * options argument is replaced by a default MapOptions.
	 */
	public long init(Context paramContext, MapOptions paramMapOptions) {
		long l = 0;
		long paramlong = 0L;
		if (paramMapOptions == null) {
			paramMapOptions = new MapOptions();
		}
		try {
			paramlong = QHAppFactory.getSingletonInstance();
			if (paramMapOptions.textureView)
				textureMap = new MapGLTextureView(paramContext,
						paramMapOptions.backgroundColor);
			else
				surfaceMap = new MapSurfaceView(paramContext,
						paramMapOptions.backgroundColor);
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager localWindowManager = (WindowManager) paramContext
					.getSystemService(Context.WINDOW_SERVICE);
			// The fallback density of 2.0 and 326 dpi are used only when no WindowManager is
			// available.
			float f1 = 2.0F;
			int j = 326;
			if (localWindowManager != null) {
				localWindowManager.getDefaultDisplay().getMetrics(metrics);
				// The dpi passed on is the ceiling of the largest of xdpi, ydpi and densityDpi.
				// For xdpi 403.4, ydpi 402.0 and densityDpi 420 it is 420; with xdpi 440.2 it
				// becomes 441.
				float f2 = Math.max(metrics.xdpi, metrics.ydpi);
				f2 = Math.max(f2, metrics.densityDpi);
				j = (int) Math.ceil(f2);
				f1 = metrics.density;
				if (QHAppFactory.debug) {
					String str = "xdpi" + metrics.xdpi + ",ydpi" + metrics.ydpi
							+ ",densityDpi" + metrics.densityDpi + ",density"
							+ metrics.density;
				}
			}
			if (textureMap != null) {
				l = textureMap.initMap(paramlong, f1, j, paramMapOptions);
				// super.addView bypasses this class's overriding addView, so a failure here
				// reaches the outer catch instead of being swallowed by that override.
				super.addView(textureMap);
				// The back-reference is set only after initMap has returned and the view has been
				// added.
				textureMap.getMapCtrl().mapView = this;
			} else {
				l = surfaceMap.initMap(paramlong, f1, j, paramMapOptions);
				super.addView(surfaceMap);
				surfaceMap.getMapCtrl().mapView = this;
			}
			setBackgroundColor(paramMapOptions.backgroundColor);
			setAlpha(1.0F);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return l;
	}
}
