/*
 * Draws a MapGLTextureView's native map on the GL thread. It reads view.mapHandle on every
 * callback and does nothing while the handle is 0, so a released instance is never used. Surface
 * creation and destruction initialise and release the native GL context.
 */
package com.norbelix.mobile.lbs.map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class MapTextureRenderer implements GLTextureView.Renderer {
    private MapGLTextureView view;

    private boolean         firstFrame         = true;
    private boolean         hasFlag            = false;
    MapCtrl.MapDrawFrameDispatcher frameListener;
    /**
     * Default colour, replaced by the constructor argument and applied to the view after the first
     * frame.
     */
    int                     backgroundColor    = 0xf7f3ef;

    public MapTextureRenderer(MapGLTextureView view, int backgroundColor) {
        this.view = view;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (view == null) {
            return;
        }
        long mapHandle = view.mapHandle;
        if (mapHandle == 0) {
            return;
        }
        MapJNI.nativeRenderFrame(mapHandle);
        // frameListener runs after the native frame, within the same GL frame.
        if (frameListener != null) {
            frameListener.drawFrame(gl);
        }
        // Runs once; setBackgroundColor is posted because views must be changed on the UI thread,
        // not on the GL thread.
        if (firstFrame) {
            firstFrame = false;
            view.post(new Runnable() {
                @Override
                public final void run() {
                    view.setBackgroundColor(backgroundColor);
                }
            });
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The viewport shrinks by mapCtrl's offsets. For example, a 1080x1920 surface with offsets
        // 0 and 200 gives 1080x1720. Nothing is sent while the view is paused or has no map handle.
        int w = width - view.getMapCtrl().getViewportOffsetX();
        int h = height - view.getMapCtrl().getViewportOffsetY();
        if (view == null) {
            return;
        }
        if (!view.isResumed() || view.mapHandle == 0) {
            return;
        }
        MapJNI.nativeSetViewport(view.mapHandle, 0, 0, w, h);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (view != null) {
            long mapHandle = view.mapHandle;
            if (mapHandle != 0) {
                MapJNI.initContext(mapHandle);
            }
        }
    }

    @Override
    public void onSurfaceDestroyed(GL10 gl) {
        if (view != null) {
            long mapHandle = view.mapHandle;
            if (mapHandle != 0) {
                MapJNI.releaseContext(mapHandle);
            }
        }
    }
}
