/*
 * Drives the native map engine from the GL thread, reaching it through the handle held by the map
 * view. Each callback does nothing while the view is null or its handle is 0. Once the engine has
 * a handle, surface creation sets up the native context, surface changes resize the native
 * viewport, and each frame is rendered natively and then passed to an optional callback. Two
 * one-shot flags run UI work once: the view's background colour is set after the first rendered
 * frame, and the loaded listener fires on a surface change while the view is resumed.
 */
package com.norbelix.mobile.lbs.map;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class MapSurfaceRenderer implements GLSurfaceView.Renderer {
   private static String TAG = "MapSurfaceRenderer";
   /**
    * The constructor always overwrites this default with its argument.
    */
   int backgroundColor = 16249839;
   /**
    * When set, this is called after every native frame with the same GL object that onDrawFrame
    * received.
    */
   MapCtrl.MapDrawFrameDispatcher frameCallback;
   private MapSurfaceView mapView;
   private boolean backgroundPending = true;
   private boolean frameStarted = false;
   /**
    * Cleared only after a listener has actually been called, so a surface change that finds no
    * listener leaves the notification for a later change.
    */
   private boolean mapLoadPending = true;

   public MapSurfaceRenderer(MapSurfaceView mapView, int backgroundColor) {
      this.mapView = mapView;
      this.backgroundColor = backgroundColor;
   }

   public final void onDrawFrame(GL10 gl) {
      MapSurfaceView view = this.mapView;
      if(view != null) {
         long handle = view.mapHandle;
         if(handle != 0L) {
            MapJNI.nativeRenderFrame(handle);
            if(this.frameCallback != null) {
               // Reading the field into a local means the null check and the call use the same
               // reference.
               MapCtrl.MapDrawFrameDispatcher callback = this.frameCallback;
               if(callback != null) {
                  callback.drawFrame(gl);
               }
            }

            // the view background is set once, after the first rendered frame
            if(this.backgroundPending) {
               this.backgroundPending = false;
               // onDrawFrame runs on the GL thread, so the background change is posted to the
               // view's UI thread.
               this.mapView.post(new Runnable() {
                  public final void run() {
                     MapSurfaceRenderer.this.mapView.setBackgroundColor(MapSurfaceRenderer.this.backgroundColor);
                  }
               });
            }

         }
      }
   }

   public final void onSurfaceChanged(GL10 gl, int width, int height) {
      MapSurfaceView view = this.mapView;
      // The viewport update and the load notification both happen only while the view reports
      // itself resumed.
      if(view != null && view.isResumed()) {
         if(view.mapHandle != 0L) {
            MapJNI.nativeSetViewport(view.mapHandle, 0, 0, width, height);
         }
         if(this.mapLoadPending) {
            MapCtrl.OnMapLoadedListener listener = this.mapView.loadedListener;
            if(listener != null) {
               listener.onMapLoaded();
               this.mapLoadPending = false;
            }
         }
      }
   }

   public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
      MapSurfaceView view = this.mapView;
      if(view != null) {
         long handle = view.mapHandle;
         if(handle != 0L) {
            // The native context setup repeats whenever the GL surface is created again, not just
            // the first time.
            MapJNI.initContext(this.mapView.mapHandle);
         }
      }
   }
}
