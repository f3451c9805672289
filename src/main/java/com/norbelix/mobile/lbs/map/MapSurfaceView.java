/*
 * Hosts a native map instance on a GLSurfaceView, rendering through MapSurfaceRenderer with its
 * own EGL context factory and config chooser and redrawing only on request. initMap creates the
 * MapCtrl and the native instance whose handle lives in mapHandle. Touch input is converted to
 * pointer arrays, shifted by the offset from setOffset, and passed to MapJNI.nativeOnTouch. When
 * the surface is destroyed, the instance's GL context is released on the GL thread by
 * SurfaceReleaseTask while the UI thread waits briefly. requestRelease defers freeing the native
 * instance until the surface is gone, which surfaceGone and releasePending track.
 */
package com.norbelix.mobile.lbs.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

final class MapSurfaceView extends GLSurfaceView {
    static   String               TAG            = "MapSurfaceView";
    private MapCtrl               mapCtrl;
    public long                   mapHandle      = 0;
    private long                  engineHandle   = 0;
    private float                 scale          = 0;
    private int                   mapMode        = 0;
    private MapSurfaceRenderer    renderer       = null;
    MapCtrl.OnMapTouchListener touchListener  = null;
    private boolean               releasePending = false;
    private boolean               surfaceGone    = false;
    /**
     * SurfaceReleaseTask sets this to true on the GL thread, and surfaceDestroyed checks it after
     * its wait.
     */
    boolean                    contextReleased;
    MapCtrl.OnMapLoadedListener   loadedListener = null;
    /**
     * Added to every touch coordinate passed to native code; set by setOffset.
     */
    private int                   offsetX        = 0;
    private int                   offsetY        = 0;
    private boolean               resumed        = true;

    /*
     * #mark:初始化
     *
     */
    public MapSurfaceView(Context context, int backgroundColor) {
        super(context);
        new Handler();
        setBackgroundColor(backgroundColor);
    }

    /**
     * Clears mapHandle and mapCtrl.nativeHandle before the native release, so a repeated call does
     * nothing and code checking for 0 stops using the handle. Release errors are only logged.
     */
    private void releaseMap() {
        if (mapHandle != 0) {
            long releasedHandle = mapHandle;
            mapHandle = 0;
            mapCtrl.nativeHandle = 0;
            try {
                MapJNI.nativeReleaseInstance(engineHandle, releasedHandle);
            } catch (Exception e) {
                Log.e(TAG, "release error " + e.getMessage());
            }
        }
    }

    public final boolean isResumed() {
        return resumed;
    }

    /**
     * Frees now if the surface is already gone, which initMap sets as the starting state;
     * otherwise surfaceDestroyed performs the release later.
     */
    public final void requestRelease() {
        if (surfaceGone) {
            releaseMap(); // 不在前台被抛到后台的view直接释放
        } else {
            releasePending = true;
        }
    }

    @Override
    public final void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public final void onResume() {
        resumed = true;
        super.onResume();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        try {
            super.onTouchEvent(event);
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
                // Example: with offsets 0 and 100, a touch at (10, 50) is sent as (10.5, 150.5).
                pointerXCoords[ind] = event.getX(ind) + 0.5f + offsetX; // offset
                pointerYCoords[ind] = event.getY(ind) + 0.5f + offsetY;
            }

            // The last nativeOnTouch argument is the phase: 0 for down, 1 for move, 2 for up or
            // cancel; single down and up send a count of 1.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    MapJNI.nativeOnTouch(mapHandle, 1, pointerIds, pointerXCoords, pointerYCoords, 0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    MapJNI.nativeOnTouch(mapHandle, pointerCount, pointerIds, pointerXCoords, pointerYCoords, 1);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Rebuilds the arrays from pointer indices, giving the lifting pointer's slot
                    // its neighbour's index. With two pointers and action index 0, the slots
                    // become 1 and 1, both at pointer 1's position plus the offset.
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
                            pointerXCoords[ind] = event.getX(pointerIds[ind]) + 0.5f + offsetX;
                            pointerYCoords[ind] = event.getY(pointerIds[ind]) + 0.5f + offsetY;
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
            if (touchListener != null) {
                touchListener.onTouch(event);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return true;
    }

    // Logs and drains all pending EGL errors
    private static void checkEglError(String prompt, EGL10 egl) {
        // Called before eglCreateContext to clear stale errors, so the check afterwards reports
        // only errors from that call.
        while (true) {
            int error = egl.eglGetError();
            if (error == EGL10.EGL_SUCCESS) {
                return;
            }
            Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

    /**
     * Creates a context with no share context, passing an attribute list that pairs
     * clientVersionAttrib with 2, and logs any EGL errors around the call.
     */
    static final class EglContextFactory implements EGLContextFactory {
        private static int clientVersionAttrib = 12440;

        public final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            checkEglError("Before eglCreateContext", egl);
            int[]      attributes = { clientVersionAttrib, 2, EGL10.EGL_NONE };
            EGLContext context    = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attributes);
            checkEglError("After eglCreateContext", egl);
            return context;
        }

        public final void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    /**
     * Picks a config in two steps: eglChooseConfig filters by configSpec, then selectConfig takes
     * the first result that meets the depth and stencil minimums and matches the red, green, blue
     * and alpha sizes exactly.
     */
    static final class EglConfigChooser implements EGLConfigChooser {
        private static int   samplesBit = 4;
        /**
         * Shared by all instances; asks for at least 4 bits per colour channel and sets the
         * renderable type to samplesBit.
         */
        private static int[] configSpec = new int[] {
                                                EGL10.EGL_RED_SIZE, 4,                 //
                                                EGL10.EGL_GREEN_SIZE, 4,               //
                                                EGL10.EGL_BLUE_SIZE, 4,                //
                                                0x3040, samplesBit, // EGL_RENDERABLE_TYPE
                                                EGL10.EGL_NONE                         //
                                        };
        private int          redSize;
        private int          greenSize;
        private int          blueSize;
        private int          alphaSize;
        private int          depthSize;
        private int          stencilSize;
        /**
         * One-element buffer that getConfigAttribute reuses for every query.
         */
        private int[]        attribValue;

        public EglConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
            attribValue = new int[1];
            redSize = r;
            greenSize = g;
            blueSize = b;
            alphaSize = a;
            depthSize = 16;
            stencilSize = 0;
        }

        /**
         * Returns null when no config matches. With initMap's arguments (5, 6, 5, 0), the first
         * config with 5/6/5 colour, no alpha, a depth of at least 16 and any stencil size wins.
         */
        private EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
            EGLConfig result = null;
            for (EGLConfig config : configs) {
                int d = getConfigAttribute(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int s = getConfigAttribute(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                if ((d >= depthSize) && (s >= stencilSize)) {
                    int r = getConfigAttribute(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                    int g = getConfigAttribute(egl,display, config, EGL10.EGL_GREEN_SIZE, 0);
                    int b = getConfigAttribute(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                    int a = getConfigAttribute(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                    if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize)) {
                        result = config;
                        break;
                    }
                }
            }
            return result;
        }

        public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

            // Queries twice: first with no array to learn the count, then to fill an array of that
            // size.
            int[] num_config = new int[1];
            egl.eglChooseConfig(display, configSpec, null, 0, num_config);

            int numConfigs = num_config[0];

            // Unlike selectConfig, which returns null, an empty match here throws.
            if (numConfigs <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }

            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);
            return selectConfig(egl, display, configs);
        }

        private int getConfigAttribute(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {

            // Yields 0 when the query fails, so such a config cannot meet a nonzero minimum or
            // match a nonzero colour size.
            if (egl.eglGetConfigAttrib(display, config, attribute, attribValue)) {
                return attribValue[0];
            }
            return 0;
        }
    }

    /**
     * Needs initMap to have run, since renderer is created there.
     */
    public final void setDrawFrameDispatcher(MapCtrl.MapDrawFrameDispatcher renderal) {
        renderer.frameCallback = renderal;
    }

    public final MapCtrl getMapCtrl() {
        return mapCtrl;
    }

    /**
     * GLSurfaceView requires the context factory and config chooser to be set before setRenderer,
     * and setRenderMode only after it. With RENDERMODE_WHEN_DIRTY, frames are drawn only on
     * requestRender or surface changes.
     */
    public final long initMap(long engineHandle, float scale, int mapMode, MapOptions opt) {
        this.engineHandle = engineHandle;
        mapCtrl = new MapCtrl(this, opt);
        this.scale = scale;
        this.mapMode = mapMode;
        setEGLContextFactory(new EglContextFactory());
        setEGLConfigChooser(new EglConfigChooser(5, 6, 5, 0, 16, 0));
        renderer = new MapSurfaceRenderer(this, opt.backgroundColor);
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // The native instance is created only while mapHandle is 0, so repeated calls keep and
        // return the existing handle.
        if (mapHandle == 0) {
            mapHandle = MapJNI.nativeCreateInstance(engineHandle, mapCtrl, this.scale,this.mapMode, opt.camera.targetLng, opt.camera.targetLat, opt.camera.zoom,opt.mapType,opt.mapStyle);
            mapCtrl.nativeHandle = mapHandle;
        }
        mapCtrl.getUiSettings().setLogoPosition(opt.logoPosition);
        mapCtrl.getUiSettings().setScrollGesturesEnabled(opt.scrollGesturesEnabled);
        mapCtrl.getUiSettings().setRotateGesturesEnabled(opt.rotateGesturesEnabled);
        mapCtrl.getUiSettings().setZoomGesturesEnabled(opt.zoomGesturesEnabled);
        mapCtrl.getUiSettings().setOverlookingGesturesEnabled(opt.overlookingGesturesEnabled);
        // No release is pending and the surface counts as gone until surfaceCreated, so a
        // requestRelease before then frees immediately.
        releasePending = false;
        surfaceGone    = true;
        return mapHandle;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        surfaceGone = false;
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // Queued before super.surfaceDestroyed so the GL context is released on the GL thread
        // ahead of the base teardown. The wait is capped at 200 ms; on timeout or interruption the
        // method only logs and continues.
        if (mapHandle != 0) {
            final CountDownLatch ctxReleaseLatche = new CountDownLatch(1);
            contextReleased = false;
            super.queueEvent(new SurfaceReleaseTask(this, ctxReleaseLatche));
            try {
                ctxReleaseLatche.await(200, TimeUnit.MILLISECONDS);// 等待GLContext 完成引擎地图释资源
            } catch (InterruptedException e) {
                Log.e(TAG, "CountDownLatch error " + e.getMessage());
            }
            if (!contextReleased) {
                Log.e(TAG, "openGLContext Release fail");
            }
        }
        // Marks the surface gone, then completes any release that requestRelease deferred.
        surfaceGone = true;
        super.surfaceDestroyed(holder);
        if (releasePending) {
            releaseMap();
        }
    }

    /**
     * Takes effect from the next touch event.
     */
    public final void setOffset(int left, int top) {
        offsetX = left;
        offsetY = top;
    }
}
