/*
 * Holds a map overlay line as two parallel arrays: a flat x/y float array and one integer type per
 * point, used as its colours. setRticLineSegment rebuilds both arrays from a list of points and
 * raises shapesChanged. A consumer reads that flag and clears it through setShapesChanged. The
 * constructor places the line at zIndex 63 with minShowLevel 11.
 */
package com.norbelix.mobile.lbs.map;

import java.util.ArrayList;

public final class RticLine extends Overlay {
   private int[] colors;
   private float[] points;
   private float width = 10.0F;
   private boolean autoWidth = true;
   private boolean shapesChanged = false;

   public RticLine() {
      this.zIndex = 63;
      this.minShowLevel = 11;
   }

   public final int[] getColors() {
      return this.colors;
   }

   public final float[] getPoints() {
      return this.points;
   }

   public final float getWidth() {
      return this.width;
   }

   public final boolean isAutoWidth() {
      return this.autoWidth;
   }

   public final boolean isShapesChanged() {
      return this.shapesChanged;
   }

   public final void setAutoWidth(boolean autoWidth) {
      this.autoWidth = autoWidth;
   }

   public final void setRticLineSegment(ArrayList<RticLinePoint> segment) {
      int size = segment.size();
      // There are two floats per point, so three points give six floats, and point k sits at
      // points[2k] and points[2k+1].
      this.points = new float[size << 1];
      this.colors = new int[size];
      // index walks the source list and colors, while pointIndex advances by 2 through points.
      int index = 0;

      // points holds x/y pairs, colors holds one type per point
      for(int pointIndex = 0; index < size; ++index) {
         RticLinePoint point = (RticLinePoint)segment.get(index);
         // The doubles are narrowed to float here, which keeps only about seven significant
         // digits.
         this.points[pointIndex] = (float)point.llx;
         this.points[pointIndex + 1] = (float)point.lly;
         this.colors[index] = point.type;
         pointIndex += 2;
      }

      // The flag is raised even for an empty list, which leaves both arrays with length zero.
      this.shapesChanged = true;
   }

   public final void setShapesChanged(boolean shapesChanged) {
      this.shapesChanged = shapesChanged;
   }

   public final void setWidth(float width) {
      this.width = width;
   }

   public static class RticLinePoint {
      public double llx;
      public double lly;
      public int type;

      public RticLinePoint() {
      }

      public RticLinePoint(double llx, double lly, int type) {
         this.llx = llx;
         this.lly = lly;
         this.type = type;
      }
   }
}
