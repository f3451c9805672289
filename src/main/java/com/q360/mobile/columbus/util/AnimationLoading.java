/*
 * An ImageView that starts a frame animation as soon as it is constructed. Each constructor calls
 * setupAnimation, which uses the started flag to act at most once and skips starting while the
 * view is rendered in a layout editor. startAnimation then picks the drawable to animate,
 * preferring the background over the image content.
 */
package com.q360.mobile.columbus.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import android.widget.ImageView;

/**
 * 自动启动背景或图片中的帧动画(AnimationDrawable)的加载控件
 */
@SuppressLint("AppCompatCustomView")
public class AnimationLoading extends ImageView {

    /**
     * Read by setupAnimation; nothing in this class changes it, so auto-start is always on.
     */
    private boolean autoStart = true;

    private boolean started = false;

     public AnimationLoading(Context context) {
        super(context);
        setupAnimation();
    }

    public AnimationLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAnimation();
    }

    public AnimationLoading(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAnimation();
    }

    public AnimationLoading(Context context, AttributeSet attrs,
                                   int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupAnimation();
    }

    private void setupAnimation() {
        // Guards against a second start if setupAnimation runs again on the same view.
        if (started) {
            return;
        }
        started = true;

        if (autoStart&&!isInEditMode()) {
            startAnimation();
        }
    }

    private void startAnimation(){
        Drawable currentDrawable = getBackground();
        // A background takes precedence; the src image is used only when no background is set, and
        // with neither there is nothing to start.
        if(currentDrawable == null){
            currentDrawable = getDrawable();
        }
        
        if(currentDrawable == null){
            return;
        }

        AnimationDrawable animation = (AnimationDrawable)currentDrawable;
        // Starting is skipped when the animation is already running.
        if(!animation.isRunning()) {
            animation.start();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
