/*
 * Clips a ViewGroup's drawing to a rounded rectangle or a circle and tests touches against that
 * shape. Corner radii come from RcLayout attributes. updatePath rebuilds the path and a matching
 * Region from the view's size and padding; drawClip masks what was drawn with that path;
 * isTouchOutside reads the Region. updatePath must run after each size change before the other two
 * give the right shape.
 */
package com.qihoo360.accounts.ui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.R;

public class RoundCornerHelper {

    /**
     * Holds eight values, an x and y radius per corner, in the order Path.addRoundRect expects:
     * top-left, top-right, bottom-right, bottom-left.
     */
    private float[] radii = new float[8];
    private boolean circle;
    private int circleOffset = 10;
    private int strokeWidth;
    private int strokeColor;

    private Path path;
    private Paint paint;
    private Region clipRegion;

    public RoundCornerHelper(Context context, AttributeSet attrs) {
        // 圆角
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RcLayout);
        circle = arr.getBoolean(R.styleable.RcLayout_isCircle, false);
        int cornerRadius = arr.getDimensionPixelSize(R.styleable.RcLayout_corner, 0);
        setCorners(arr.getDimensionPixelSize(R.styleable.RcLayout_cornerTopLeft, cornerRadius),
                arr.getDimensionPixelSize(R.styleable.RcLayout_cornerTopRight, cornerRadius),
                arr.getDimensionPixelSize(R.styleable.RcLayout_cornerBottomLeft, cornerRadius),
                arr.getDimensionPixelSize(R.styleable.RcLayout_cornerBottomRight, cornerRadius));

        path = new Path();

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        clipRegion = new Region();
    }

    public void setCorners(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        // The parameters list bottom-left before bottom-right, but the array stores bottom-right
        // at 4 and 5 to follow the addRoundRect order.
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
    }

    public void setCircle(boolean isCircle) {
        this.circle = isCircle;
    }

    public void updatePath(ViewGroup viewGroup, int w, int h, int l1, int t1) {
        // The shape sits inside the padding. For w 200, h 100 and padding 10, the rectangle runs
        // from 10,10 to 190,90.
        RectF roundRect = new RectF();
        roundRect.left = viewGroup.getPaddingLeft();
        roundRect.top = viewGroup.getPaddingTop();
        roundRect.right = w - viewGroup.getPaddingRight();
        roundRect.bottom = h - viewGroup.getPaddingBottom();

        path.reset();
        // The circle's radius is half the shorter side of the padded rectangle (40 in the example
        // above), but it is centred on the full view. w / 2 and h / 2 are integer divisions, so
        // for w 201 the centre x is 100.
        if (circle) {
            float radius;
            if (roundRect.width() >= roundRect.height()) {
                radius = roundRect.height();
            } else {
                radius = roundRect.width();
            }
            radius = radius / 2;

            float cx = w / 2;
            float cy = h / 2;
            PointF pointCenter = new PointF(cx, cy);
            path.addCircle(pointCenter.x, pointCenter.y, radius, Path.Direction.CW);
            path.moveTo(-circleOffset, -circleOffset);
            path.moveTo(w + circleOffset, h + circleOffset);
        } else {
            path.addRoundRect(roundRect, radii,
                    Path.Direction.CW);
        }

        // The Region is the path's area limited to the padded rectangle.
        Region clip = new Region((int) roundRect.left, (int) roundRect.top, (int) roundRect.right, (int) roundRect.bottom);
        clipRegion.setPath(path, clip);
    }

    /**
     * Restores a canvas save that the caller must have made before its children drew. The DST_IN
     * fill keeps only the pixels inside the path.
     */
    public void drawClip(Canvas canvas) {
        if (strokeWidth > 0) {
            // draw stroke
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            // The stroke is centred on the path, and the DST_IN pass below cuts off its outer
            // half, so doubling the width leaves strokeWidth visible inside.
            paint.setStrokeWidth(strokeWidth * 2);
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        paint.setXfermode(null);
        canvas.restore();
    }

    /**
     * Coordinates are truncated to int. Before the first updatePath the Region is empty, so every
     * touch counts as outside.
     */
    public boolean isTouchOutside(MotionEvent event) {
        return !clipRegion.contains((int) event.getX(), (int) event.getY());
    }
}
