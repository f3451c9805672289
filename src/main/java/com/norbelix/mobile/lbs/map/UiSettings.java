/*
 * Holds map UI options and applies them to the native engine or to Android views. Gesture and logo
 * setters store their value and forward it through MapJNI only while the controller's native
 * handle is non-zero. The zoom-control setters store gravity, position or enabled state and then
 * rebuild or re-place a vertical "+"/"-" layout inside the map view. The compass is managed as an
 * overlay, added to and removed from both the controller and its persistentOverlays map.
 */
package com.norbelix.mobile.lbs.map;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UiSettings {
   private LinearLayout zoomControlsLayout;
   private UiSettings.ZoomControlsGravity zoomControlsGravity;
   boolean scrollGesturesEnabled;
   boolean zoomGesturesEnabled;
   boolean overlookingGesturesEnabled;
   boolean rotateGesturesEnabled;
   boolean zoomCenterEnabled;
   boolean zoomControlsEnabled;
   /**
    * isCompassEnabled answers from the compass field, not from this flag.
    */
   boolean compassEnabled;
   MapCtrl mapCtrl;
   private boolean logoEnabled = true;
   /**
    * This value changes only when setLogoPosition finds a non-zero native handle.
    */
   private int logoPosition = 0;
   /**
    * Held in dp and converted to pixels for the layout margins each time the controls are placed.
    */
   private Point zoomControlsPosition;
   boolean scaleRulerEnabled = false;
   private Compass compass = null;

   public UiSettings(MapCtrl mapCtrl) {
      this.zoomControlsPosition = new Point(10, 10);
      this.zoomControlsGravity = UiSettings.ZoomControlsGravity.RIGHT_BOTTOM;
      this.mapCtrl = mapCtrl;
   }

   /**
    * The cast truncates, so 8dp at density 1.5 gives 12px.
    */
   private int dp2px(Context context, float dp) {
      return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
   }

   @TargetApi(16)
   private void updateZoomControlsEnabled() {
      try {
         // Disabling drops the layout reference, so the next enable builds a new layout.
         if(!this.zoomControlsEnabled) {
            if(this.zoomControlsLayout != null) {
               this.mapCtrl.mapView.removeView(this.zoomControlsLayout);
               this.mapCtrl.mapView.invalidate();
               this.zoomControlsLayout = null;
            }
         } else {
            Context context = this.mapCtrl.mapView.getContext();
            // The layout is built once and then reused when only the gravity or the position
            // changes.
            if(this.zoomControlsLayout == null) {
               int padding = this.dp2px(context, 8.0F);
               this.zoomControlsLayout = new LinearLayout(context);
               // Vertical, so "+" sits above "-".
               this.zoomControlsLayout.setOrientation(LinearLayout.VERTICAL);
               // These colours form a three-stop gradient for the control background; the first
               // and last stops are the same.
               int[] colors = new int[]{-1043674422, -1044727110, -1043674422};
               GradientDrawable background = new GradientDrawable();
               background.setColors(colors);
               background.setCornerRadius((float)this.dp2px(context, 4.0F));
               this.zoomControlsLayout.setBackgroundDrawable(background);
               // The click listeners reach the controller through this captured reference.
               final UiSettings settings = this;
               TextView zoomInView = new TextView(context);
               // The horizontal padding is twice the vertical: 8dp gives 16dp on the sides and 8dp
               // on the top and bottom.
               zoomInView.setPadding(padding * 2, padding, padding * 2, padding);
               zoomInView.setGravity(Gravity.CENTER);
               zoomInView.setText("+");
               zoomInView.setTextSize(22.0F);
               zoomInView.setTextColor(Color.GRAY);
               zoomInView.setHintTextColor(Color.WHITE);
               zoomInView.setHighlightColor(Color.YELLOW);
               zoomInView.setClickable(true);
               zoomInView.setOnClickListener(new View.OnClickListener() {
                  public final void onClick(View view) {
                     settings.mapCtrl.zoomIn();
                  }
               });
               this.zoomControlsLayout.addView(zoomInView);
               TextView zoomOutView = new TextView(context);
               zoomOutView.setPadding(padding * 2, padding, padding * 2, padding);
               zoomOutView.setGravity(Gravity.CENTER);
               zoomOutView.setText("-");
               zoomOutView.setTextSize(22.0F);
               zoomOutView.setTextColor(Color.GRAY);
               zoomOutView.setHintTextColor(Color.WHITE);
               zoomOutView.setHighlightColor(Color.YELLOW);
               zoomOutView.setClickable(true);
               zoomOutView.setOnClickListener(new View.OnClickListener() {
                  public final void onClick(View view) {
                     settings.mapCtrl.zoomOut();
                  }
               });
               this.zoomControlsLayout.addView(zoomOutView);
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Example: a position of (10, 10) at density 2.0 gives margins of 20px by 20px.
            int marginX = this.dp2px(context, (float)this.zoomControlsPosition.x);
            int marginY = this.dp2px(context, (float)this.zoomControlsPosition.y);
            // The margin goes on the two edges the gravity anchors to.
            switch(this.zoomControlsGravity) {
            case LEFT_TOP:
               params.gravity = Gravity.TOP | Gravity.LEFT;
               params.leftMargin = marginX;
               params.topMargin = marginY;
               break;
            case RIGHT_TOP:
               params.gravity = Gravity.TOP | Gravity.RIGHT;
               params.rightMargin = marginX;
               params.topMargin = marginY;
               break;
            case LEFT_BOTTOM:
               params.gravity = Gravity.BOTTOM | Gravity.LEFT;
               params.leftMargin = marginX;
               params.bottomMargin = marginY;
               break;
            case RIGHT_BOTTOM:
               params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
               params.rightMargin = marginX;
               params.bottomMargin = marginY;
            }

            // The layout is removed before it is added, so the same instance can be re-added with
            // new params; addView rejects a child that already has a parent.
            this.mapCtrl.mapView.removeView(this.zoomControlsLayout);
            this.mapCtrl.mapView.addView(this.zoomControlsLayout, params);
            this.mapCtrl.mapView.invalidate();
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public boolean isCompassEnabled() {
      return this.compass != null;
   }

   public boolean isOverlookingGesturesEnabled() {
      return this.overlookingGesturesEnabled;
   }

   public boolean isRotateGesturesEnabled() {
      return this.rotateGesturesEnabled;
   }

   public boolean isScaleRulerEnabled() {
      return this.scaleRulerEnabled;
   }

   public boolean isScrollGesturesEnabled() {
      return this.scrollGesturesEnabled;
   }

   public boolean isZoomCenterEnabled() {
      return this.zoomCenterEnabled;
   }

   public boolean isZoomControlsEnabled() {
      return this.zoomControlsEnabled;
   }

   public boolean isZoomGesturesEnabled() {
      return this.zoomGesturesEnabled;
   }

   /**
    * On the first enable, a compass is created with the given x, y and image and registered. Later
    * enables only move it, and the image is ignored. Disabling unregisters and drops it. A render
    * is requested in every case.
    */
   public void setCompassEnabled(boolean enabled, int x, int y, BitmapDescriptor image) {
      if(enabled) {
         if(this.compass == null) {
            this.compass = new Compass();
            this.compass.setX(x);
            this.compass.setY(y);
            this.compass.setImage(image);
            this.mapCtrl.addOverlay(this.compass);
            // The compass is also recorded in persistentOverlays, keyed by its overlayId.
            this.mapCtrl.persistentOverlays.put(Integer.valueOf(this.compass.overlayId), this.compass);
         } else {
            this.compass.setX(x);
            this.compass.setY(y);
            this.compass.update();
         }
      } else {
         if(this.compass != null) {
            this.mapCtrl.persistentOverlays.remove(Integer.valueOf(this.compass.overlayId));
            this.mapCtrl.removeOverlay(this.compass);
            this.compass = null;
         }
      }

      this.mapCtrl.requestRender();
   }

   @Deprecated
   void setCopyRight(int x, int y) {
      // A handle of 0 means there is no native map yet, so the call is skipped.
      long handle = this.mapCtrl.nativeHandle;
      if(handle != 0L) {
         MapJNI.setCopyRight(handle, true, x, y, 0, "");
      }
   }

   public void setLogoMargin(int left, int top, int right, int bottom) {
      long handle = this.mapCtrl.nativeHandle;
      if(handle != 0L) {
         MapJNI.setLogoMargin(handle, left, top, right, bottom);
      }
   }

   /**
    * The position is stored only when the native call is made. The call passes the current
    * logoEnabled, which is true in this class.
    */
   public void setLogoPosition(int position) {
      long handle = this.mapCtrl.nativeHandle;
      if(handle != 0L) {
         this.logoPosition = position;
         MapJNI.setLogoPosition(handle, this.logoEnabled, this.logoPosition);
      }
   }

   /**
    * The flag is stored even without a handle, so the getter reflects what was asked for even if
    * the engine was never told.
    */
   public void setOverlookingGesturesEnabled(boolean enabled) {
      this.overlookingGesturesEnabled = enabled;
      long handle = this.mapCtrl.nativeHandle;
      if(handle != 0L) {
         MapJNI.setOverlookingGesturesEnabled(handle, enabled);
      }
   }

   public void setRotateGesturesEnabled(boolean enabled) {
      this.rotateGesturesEnabled = enabled;
      long handle = this.mapCtrl.nativeHandle;
      if(handle != 0L) {
         MapJNI.setRotateGesturesEnabled(handle, enabled);
      }
   }

   /**
    * Unlike the gesture setters, this one stores the flag only when a handle exists, so without
    * one the getter keeps its old value.
    */
   public void setScaleControlsEnabled(boolean enabled) {
      long handle = this.mapCtrl.nativeHandle;
      if(handle != 0L) {
         this.scaleRulerEnabled = enabled;
         MapJNI.setScaleRuler(handle, this.scaleRulerEnabled);
      }
   }

   @Deprecated
   public void setScaleRulerEnabled(boolean enabled, int x, int y, float scale, boolean logoEnabled) {
      long handle = this.mapCtrl.nativeHandle;
      if(handle != 0L) {
         MapJNI.setLogoPosition(handle, logoEnabled, 0);
         this.scaleRulerEnabled = enabled;
         MapJNI.setScaleRuler(this.mapCtrl.nativeHandle, this.scaleRulerEnabled);
      }
   }

   public void setScrollGesturesEnabled(boolean enabled) {
      this.scrollGesturesEnabled = enabled;
      long handle = this.mapCtrl.nativeHandle;
      if(handle != 0L) {
         MapJNI.setScrollGesturesEnabled(handle, enabled);
      }
   }

   public void setSkyHeight(int height) {
      long handle = this.mapCtrl.nativeHandle;
      if(handle != 0L) {
         MapJNI.setSkyHeight(handle, height);
      }
   }

   public void setZoomCenterEnabled(boolean enabled) {
      this.zoomCenterEnabled = enabled;
      long handle = this.mapCtrl.nativeHandle;
      if(handle != 0L) {
         MapJNI.setZoomCenterEnabled(handle, enabled);
      }
   }

   public void setZoomControlsEnabled(boolean enabled) {
      // The flag is kept even without a map view, so it takes effect on the next zoom-control
      // update.
      this.zoomControlsEnabled = enabled;
      if(this.mapCtrl.mapView != null) {
         this.updateZoomControlsEnabled();
      }
   }

   public void setZoomControlsGravity(UiSettings.ZoomControlsGravity gravity) {
      this.zoomControlsGravity = gravity;
      if(this.mapCtrl.mapView != null) {
         this.updateZoomControlsEnabled();
      }
   }

   public void setZoomControlsPosition(int x, int y) {
      this.zoomControlsPosition = new Point(x, y);
      if(this.mapCtrl.mapView != null) {
         this.updateZoomControlsEnabled();
      }
   }

   public void setZoomGesturesEnabled(boolean enabled) {
      this.zoomGesturesEnabled = enabled;
      long handle = this.mapCtrl.nativeHandle;
      if(handle != 0L) {
         MapJNI.setZoomGesturesEnabled(handle, enabled);
      }
   }

   /**
    * Re-applies the compass position, for example after the map's layout changes.
    */
   void updateWidgetPosition() {
      if(this.compass != null) {
         this.compass.update();
      }
   }

   public static enum ZoomControlsGravity {
      RIGHT_BOTTOM,
      RIGHT_TOP,
      LEFT_BOTTOM,
      LEFT_TOP;
   }
}
