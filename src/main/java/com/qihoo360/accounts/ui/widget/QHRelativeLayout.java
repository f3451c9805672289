/*
 * Lays out children as a RelativeLayout does, then moves any child with a positive percent
 * attribute. The child's center is placed at that fraction of the parent's width or height, and
 * the child is centered on the other axis. The percents come from two XML attributes read into
 * PercentLayoutParams, which generateLayoutParams supplies for inflated children.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.qihoo360.accounts.ui.R;

/**
 * 按父布局宽高的百分比居中放置子控件的 RelativeLayout
 */
public class QHRelativeLayout extends RelativeLayout {

    public QHRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Normal layout runs first so that measured sizes exist, and children without percents
        // keep their RelativeLayout positions.
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // The cast relies on each child carrying PercentLayoutParams, which
                // generateLayoutParams returns for children inflated from XML.
                PercentLayoutParams params = (PercentLayoutParams) child.getLayoutParams();
                if (params.horizontalPercent > 0) {
                    // Example: with width 400, percent 0.25 and a child 60 wide, the center is at
                    // 100 and left is 70.
                    int left = (int) (params.horizontalPercent * getWidth()) - child.getMeasuredWidth() / 2;
                    int top = getHeight() / 2 - child.getMeasuredHeight() / 2;
                    child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                }
                // If both percents are set, this second layout wins, and the child ends up
                // centered horizontally.
                if (params.verticalPercent > 0) {
                    int left = getWidth() / 2 - child.getMeasuredWidth() / 2;
                    int top = (int) (params.verticalPercent * getHeight()) - child.getMeasuredHeight() / 2;
                    child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                }
            }
        }
    }

    @Override
    public PercentLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PercentLayoutParams(getContext(), attrs);
    }

    public static class PercentLayoutParams extends LayoutParams {

        /**
         * Both values are fractions of the parent size, and 0 means unset.
         */
        public double verticalPercent = 0.0D;

        public double horizontalPercent = 0.0D;

        public PercentLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            TypedArray typedArray = context.obtainStyledAttributes(
                    attrs, R.styleable.QHRelativeLayout);

            this.verticalPercent = typedArray.getFloat(
                    R.styleable.QHRelativeLayout_layout_parent_vertical_percent, 0.0F);

            this.horizontalPercent = typedArray.getFloat(
                    R.styleable.QHRelativeLayout_layout_parent_horizontal_percent, 0.0F);

            typedArray.recycle();
        }
    }
}
