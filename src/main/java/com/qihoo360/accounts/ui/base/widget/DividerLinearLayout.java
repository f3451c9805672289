/*
 * Draws LinearLayout dividers itself by turning child margins into gaps. Before each measure,
 * applyDividerMargins sets the top margin (vertical) or left margin (horizontal) of each child
 * that takes a divider to the divider's size, and onDraw then paints the divider into that gap.
 * shouldDrawDividerAt decides placement for both passes and consults only SHOW_DIVIDER_MIDDLE, so
 * no divider is placed before the first child or after the last. The drawable is resolved through
 * ResourceNameMapper when its resource name has an entry, and the plain attribute drawable is used
 * when the mapped one is null.
 */
package com.qihoo360.accounts.ui.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Map;
import java.util.WeakHashMap;

import com.qihoo360.accounts.ui.base.util.ResourceUtils;

import app.account.core.res.ResourceNameMapper;
import app.account.core.res.entry.ResourceEntry;

/**
 * A small derived class of Android framework {@link android.widget.LinearLayout}
 * to modify the dividers.
 */
public class DividerLinearLayout extends LinearLayout {
    private static final int[] DIVIDER_ATTRS = {
        android.R.attr.divider, android.R.attr.showDividers, android.R.attr.dividerPadding
    };
    private Drawable divider;
    private int showDividers;
    private int dividerPadding;
    private int dividerWidth;
    private int dividerHeight;
    /**
     * Holds the original margin of each child whose margin was overwritten; the weak keys let
     * removed children be collected.
     */
    private final Map<View, Integer> savedMargins = new WeakHashMap<View, Integer>();

    public DividerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, DIVIDER_ATTRS);
        // showDividers and dividerPadding are read before any setDividerDrawable call here,
        // because that method adds twice the padding to the drawable's size.
        showDividers = a.getInteger(1, 0);
        dividerPadding = a.getDimensionPixelSize(2, 0);
        int resid = a.getResourceId(0, -1);
        if (resid != -1) {
            String name = context.getResources().getResourceName(resid);
            ResourceEntry resourceEntry = ResourceNameMapper.getInstance().getEntry(name);
            // When the attribute has a resource id but no mapped entry, this constructor sets no
            // drawable.
            if (!TextUtils.isEmpty(name) && resourceEntry != null) {
                Drawable drawable = ResourceUtils.getDrawable(context, resourceEntry);
                if (drawable != null) {
                    setDividerDrawable(drawable);
                } else {
                    setDividerDrawable(a.getDrawable(0));
                }
            }
        } else {
            setDividerDrawable(a.getDrawable(0));
        }
        a.recycle();
    }

    /**
     * Space is reserved by overwriting the top margin (vertical) or left margin (horizontal) of
     * each child that gets a divider. Its original margin is restored once it no longer gets one.
     * This runs before every measure.
     */
    private void applyDividerMargins() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int pos = indexOfChild(child);
            int orientation = getOrientation();
            final LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams) child.getLayoutParams();
            // Example: in a vertical layout, a divider 2 px tall with dividerPadding 4 gives
            // dividerHeight 10. A child at index 1 with topMargin 6 has 6 saved and its margin set
            // to 10, and if child 0 later becomes GONE, the next measure restores 6.
            if (divider != null && shouldDrawDividerAt(pos)) {
                // Saving only when no value is stored keeps the original margin, not one already
                // overwritten by an earlier measure.
                if (!savedMargins.containsKey(child)) {
                    savedMargins.put(child, orientation == VERTICAL ? lp.topMargin : lp.leftMargin);
                }
                if (orientation == VERTICAL) {
                    lp.topMargin = dividerHeight;
                } else {
                    lp.leftMargin = dividerWidth;
                }
            } else if (savedMargins.containsKey(child)) {
                int margin = savedMargins.remove(child);
                if (orientation == VERTICAL) {
                    lp.topMargin = margin;
                } else {
                    lp.leftMargin = margin;
                }
            }
        }
    }

    private void drawVerticalDivider(Canvas canvas, int top) {
        // The divider spans the content width minus dividerPadding on each side and fills the full
        // dividerHeight gap. For example, a width of 300 with no view padding and dividerPadding 4
        // gives x from 4 to 296.
        divider.setBounds(getPaddingLeft() + dividerPadding, top,
                getWidth() - getPaddingRight() - dividerPadding, top + dividerHeight);
        divider.draw(canvas);
    }

    private void drawVerticalDividers(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() != View.GONE) {
                if (shouldDrawDividerAt(i)) {
                    final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    // Subtracting the margin places the divider at the start of the gap reserved
                    // by applyDividerMargins.
                    final int top = child.getTop() - lp.topMargin;
                    drawVerticalDivider(canvas, top);
                }
            }
        }
    }

    private boolean shouldDrawDividerAt(int pos) {
        // Position 0, and any layout without SHOW_DIVIDER_MIDDLE, gets no divider. The visibility
        // of the child at pos itself is not checked here.
        if (pos != 0 && pos != getChildCount() && (showDividers & SHOW_DIVIDER_MIDDLE) != 0) {
            // a divider is drawn only if some earlier child is visible
            for (int i = pos - 1; i >= 0; i--) {
                if (getChildAt(i).getVisibility() != GONE) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public void drawHorizontalDivider(Canvas canvas, int left) {
        divider.setBounds(left, getPaddingTop() + dividerPadding, left + dividerWidth,
                getHeight() - getPaddingBottom() - dividerPadding);
        divider.draw(canvas);
    }

    private void drawHorizontalDividers(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() != View.GONE) {
                if (shouldDrawDividerAt(i)) {
                    final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    final int left = child.getLeft() - lp.leftMargin;
                    drawHorizontalDivider(canvas, left);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw runs only while a divider is set, since setDividerDrawable calls
        // setWillNotDraw(divider == null).
        if (divider != null) {
            if (getOrientation() == VERTICAL) {
                drawVerticalDividers(canvas);
            } else {
                drawHorizontalDividers(canvas);
            }
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Margins are updated before super.onMeasure so that the measured children already include
        // the divider gaps.
        applyDividerMargins();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setDividerDrawable(Drawable divider) {
        if (divider == this.divider) {
            return;
        }
        this.divider = divider;
        if (divider != null) {
            // Example: a drawable 1 px wide and tall with dividerPadding 4 gives a dividerWidth
            // and dividerHeight of 9.
            dividerWidth = divider.getIntrinsicWidth() + dividerPadding * 2;
            dividerHeight = divider.getIntrinsicHeight() + dividerPadding * 2;
        } else {
            dividerWidth = 0;
            dividerHeight = 0;
        }
        setWillNotDraw(divider == null);
        // requestLayout leads to onMeasure, which resizes the margin gaps for the new divider.
        requestLayout();
    }
}
