/*
 * A frame layout whose drawing and touch handling follow a shape held by a RoundCornerHelper. The
 * helper rebuilds its path on every size change, and setCircleRect and setCircle update its
 * settings and then request a redraw. On API 27 and below, the children are drawn into an
 * offscreen layer and the helper's clip is drawn afterwards. Above 27, drawing goes straight to
 * the superclass. Touches that the helper reports as outside the shape are refused before any
 * child sees them.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qihoo360.accounts.ui.util.RoundCornerHelper;

public class CircleFrameLayout extends InterceptTouchLayout {
    private RoundCornerHelper circleHelper;

    public CircleFrameLayout(Context context) {
        super(context);
        initCircle(context, null);
    }

    public void setCircleRect(int left, int top, int right, int bottom) {
        circleHelper.setCorners(left, top, bottom, right);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            if (Build.VERSION.SDK_INT > 27) {
                super.dispatchDraw(canvas);
            } else {
                // The layer spans the whole canvas, so the children and the helper's clip are
                // drawn into one offscreen buffer and composited together. Any exception thrown
                // while drawing is swallowed by the catch below.
                canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
                        null, Canvas.ALL_SAVE_FLAG);
                super.dispatchDraw(canvas);
                circleHelper.drawClip(canvas);
            }
        } catch (Exception e) {}
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (circleHelper.isTouchOutside(ev)) {
            // Returning false means neither this view nor its children take the event, so the
            // gesture stays with whatever view the parent offers it to next.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The shape depends on the view's size, so the path has to be rebuilt after the superclass
        // has recorded the new bounds.
        circleHelper.updatePath(this, w, h, oldw, oldh);
    }

    public void setCircle(boolean isCircle) {
        circleHelper.setCircle(isCircle);
        invalidate();
    }

    private void initCircle(Context context, AttributeSet attrs) {
        circleHelper=new RoundCornerHelper(context,attrs);
    }
}
