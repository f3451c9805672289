/*
 * Frame layout that can cut its children off from touch input. While enableTouch is false, every
 * touch is intercepted and handled by the layout itself; setting it back to true restores normal
 * dispatch.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 用于控制子view 的触摸事件。<br/>
 * 禁用后，本控件拦截所有触摸事件，子view 不会再接收到
 */
public class InterceptTouchLayout extends FrameLayout {
    private boolean enableTouch = true;

    public InterceptTouchLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (enableTouch) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // Intercepting each event, including the down, keeps children from seeing any part of
            // a gesture.
            return true;
        }
    }

    public void setEnableTouch(boolean enableTouch) {
        this.enableTouch = enableTouch;
    }
}
