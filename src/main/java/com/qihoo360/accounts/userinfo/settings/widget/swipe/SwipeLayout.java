/*
 * Makes a FrameLayout into a swipe-to-reveal row. The interceptor takes a drag from the children
 * once it passes the touch slop, and onTouchEvent decides on release whether the gesture opens or
 * closes the row. Opening shows the first child, measures it and shifts the last child left by
 * that width. Closing hides the first child and clears the shift. downX, the gesture's start, is
 * shared by both touch methods.
 */
package com.qihoo360.accounts.userinfo.settings.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row whose last child (the surface) slides left under a swipe and uncovers its first child (the
 * actions, hidden while the row is closed). A swipe back to the right closes it.
 */
public class SwipeLayout extends FrameLayout {

    private final int touchSlop;
    private float downX;
    private Runnable onOpen;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnOpenListener(Runnable onOpen) {
        this.onOpen = onOpen;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        // Only a MOVE farther in x than the slop from the DOWN point is taken from the children,
        // so taps still reach them.
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (dx < -touchSlop) {
                open();
            } else if (dx > touchSlop) {
                close();
            }
        }
        // Consuming every event keeps later events, including UP, coming to this view.
        return true;
    }

    public void open() {
        View actions = getChildAt(0);
        actions.setVisibility(VISIBLE);
        // Measured here because the child was GONE until now. An action strip 120 px wide gives
        // the surface a translation of -120.
        actions.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        getChildAt(getChildCount() - 1).setTranslationX(-actions.getMeasuredWidth());
        if (onOpen != null) {
            onOpen.run();
        }
    }

    public void close() {
        getChildAt(0).setVisibility(GONE);
        // Translation 0 puts the surface back over the hidden actions.
        getChildAt(getChildCount() - 1).setTranslationX(0);
    }
}
