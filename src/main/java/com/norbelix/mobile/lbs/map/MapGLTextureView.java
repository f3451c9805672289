/*
 * Hosts a native map instance on a GL texture view: initMap creates the MapCtrl, installs a
 * MapTextureRenderer and creates the native instance whose handle lives in mapHandle, which the
 * renderer reads on each frame. Touch events are turned into pointer arrays and passed to
 * MapJNI.nativeOnTouch. Freeing the native instance depends on two events, onDestroy and surface
 * destruction, which are coordinated through surfaceGone and releasePending so the instance is
 * freed only once the surface is gone. initMap must run before touch, size-change or dispatcher
 * calls, since mapCtrl and renderer2 are null until then.
 */
package com.norbelix.mobile.lbs.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.MotionEvent;

final class MapGLTextureView extends GLTextureView {
    private MapCtrl                mapCtrl;
    public  long                   mapHandle      = 0;
    private long                   engineHandle   = 0;
    private float                  scale          = 0;
    private int                    mapMode        = 0;
    private MapTextureRenderer     renderer2      = null;
    MapCtrl.OnMapTouchListener  touchListener  = null;
    private boolean                releasePending = false;
    private boolean                surfaceGone    = false;
    MapCtrl.OnMapLoadedListener loadedListener = null;
    private boolean                resumed        = true;

    public MapGLTextureView(Context context, int backgroundColor) {
        super(context);
        setBackgroundColor(backgroundColor);
        setOpaque(true);
    }

    /**
     * Clears mapHandle and mapCtrl.nativeHandle before the native release, so a second call does
     * nothing and the renderer and touch handler, which check for 0, stop using the handle at
     * once. Native release errors are only logged.
     */
    private void releaseMap() {
        if (mapHandle != 0) {
            long releasedHandle = mapHandle;
            mapHandle = 0;
            mapCtrl.nativeHandle = 0;
            try {
                MapJNI.nativeReleaseInstance(engineHandle, releasedHandle);
            } catch (Exception e) {
                Log.e("GLTextureView", "release error " + e.getMessage());
            }
        }
    }

    /**
     * Needs initMap to have run, since renderer2 is created there.
     */
    public final void setDrawFrameDispatcher(MapCtrl.MapDrawFrameDispatcher renderal) {
        renderer2.frameListener = renderal;
    }

    public final boolean isResumed() {
        return resumed;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (surfaceGone) {
            releaseMap(); // 不在前台被抛到后台的view直接释放
        } else {
            releasePending = true;
        }
    }

    @Override
    public final void onPause() {
        // The renderer's onSurfaceChanged reads resumed and skips the viewport update while
        // paused.
        resumed = false;
        super.onPause();
    }

    @Override
    public final void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
        surfaceGone = false;
        if (loadedListener != null) {
            loadedListener.onMapLoaded();
        }
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceGone = true;
        super.onSurfaceTextureDestroyed(surface);
        // Completes a release that onDestroy deferred while the surface was still present.
        if (releasePending) {
            releaseMap();
        }
        return false;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureSizeChanged(surface, width, height);
        // mapCtrl must already exist from initMap.
        mapCtrl.updateViewport();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        try {
            super.onTouchEvent(event);
            // Without a native instance the event is not consumed; past this point the method
            // returns true even when an exception is caught.
            if (mapHandle == 0) {
                return false;
            }
            int pointerCount = event.getPointerCount();
            if (pointerCount <= 0) {
                return false;
            }

            int[]   pointerIds     = new int[pointerCount];
            float[] pointerXCoords = new float[pointerCount];
            float[] pointerYCoords = new float[pointerCount];
            for (int ind = 0; ind < pointerCount; ind++) {
                pointerIds[ind] = event.getPointerId(ind);
                // Each coordinate is shifted by 0.5 before it reaches native code; at this point
                // pointerIds holds MotionEvent pointer ids.
                pointerXCoords[ind] = event.getX(ind) + 0.5f;
                pointerYCoords[ind] = event.getY(ind) + 0.5f;
            }

            // The last nativeOnTouch argument is the phase: 0 for down, 1 for move, 2 for up or
            // cancel. Single down and up send a count of 1 even though the arrays hold every
            // pointer.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    MapJNI.nativeOnTouch(mapHandle, 1, pointerIds, pointerXCoords, pointerYCoords, 0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    MapJNI.nativeOnTouch(mapHandle, pointerCount, pointerIds, pointerXCoords, pointerYCoords, 1);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Rebuilds the arrays from pointer indices, giving the lifting pointer's slot
                    // its neighbour's index and position. With two pointers and action index 0,
                    // the slots become 1 and 1, both at pointer 1's position; with action index 1
                    // they become 0 and 0.
                    if (pointerCount > 1) {
                        for (int ind = 0; ind < pointerCount; ind++) {
                            if ( ind == event.getActionIndex() ) {
                                if (ind > 0) {
                                    pointerIds[ind] = ind - 1;
                                } else {
                                    pointerIds[ind] = ind + 1;
                                }
                            } else {
                                pointerIds[ind] = ind;
                            }
                            pointerXCoords[ind] = event.getX(pointerIds[ind]) + 0.5f;
                            pointerYCoords[ind] = event.getY(pointerIds[ind]) + 0.5f;
                        }
                        MapJNI.nativeOnTouch(mapHandle, pointerCount, pointerIds, pointerXCoords, pointerYCoords, 2);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    MapJNI.nativeOnTouch(mapHandle, 1, pointerIds, pointerXCoords, pointerYCoords, 2);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    MapJNI.nativeOnTouch(mapHandle, pointerCount, pointerIds, pointerXCoords, pointerYCoords, 0);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    MapJNI.nativeOnTouch(mapHandle, pointerCount, pointerIds, pointerXCoords, pointerYCoords, 2);
                    break;
            }
            // touchListener sees every event after the native call, including actions the switch
            // does not handle.
            if (touchListener != null) {
                touchListener.onTouch(event);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return true;
    }

    public final MapCtrl getMapCtrl() {
        return mapCtrl;
    }

    /**
     * Each call builds a new MapCtrl and renderer, but a native instance is created only while
     * mapHandle is 0, so an existing handle is kept and returned.
     */
    public final long initMap(long engineHandle, float scale, int mapMode, MapOptions opt) {
        this.engineHandle = engineHandle;
        mapCtrl = new MapCtrl(this, opt);
        this.scale = scale;
        this.mapMode = mapMode;
        renderer2 = new MapTextureRenderer(this, opt.backgroundColor);
        setRenderer(renderer2);
        if (mapHandle == 0) {
            mapHandle = MapJNI
                    .nativeCreateInstance(engineHandle, mapCtrl, this.scale, this.mapMode, opt.camera.targetLng,opt.camera.targetLat,opt.camera.zoom,opt.mapType,opt.mapStyle);

            mapCtrl.nativeHandle = mapHandle;
        }
        mapCtrl.getUiSettings().setLogoPosition(opt.logoPosition);
        mapCtrl.getUiSettings().setScrollGesturesEnabled(opt.scrollGesturesEnabled);
        mapCtrl.getUiSettings().setRotateGesturesEnabled(opt.rotateGesturesEnabled);
        mapCtrl.getUiSettings().setZoomGesturesEnabled(opt.zoomGesturesEnabled);
        mapCtrl.getUiSettings().setOverlookingGesturesEnabled(opt.overlookingGesturesEnabled);
        // No release is pending and the surface counts as gone until onSurfaceTextureAvailable, so
        // an onDestroy before then releases immediately.
        releasePending = false;
        surfaceGone    = true;
        return mapHandle;
    }
}
