/*
 * Draws solid-color dividers below and to the right of RecyclerView children and reserves room for
 * them through item offsets. For each adapter position, getItemOffsets asks isLastRow and
 * isLastColumn whether a right or bottom gap is needed; both branch on the layout manager type.
 * The positions are recorded in two sets keyed by PositionKey. onDraw paints strips for every
 * attached child according to orientation, using the same sizes as the offsets. An adapter must be
 * attached before offsets are requested, because the item count is read from it.
 */
package com.qihoo360.accounts.userinfo.settings.widget.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.HashSet;

/**
 * Customized SettingsRecyclerView divider item decoration, which supports both regular
 * {@link LinearLayoutManager} and {@link GridLayoutManager}.
 *
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] DIVIDER_ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    private int dividerSize = 1;
    /**
     * The constructor sets this to true, so both size getters return dividerSize rather than the
     * drawable's intrinsic size.
     */
    private boolean useCustomSize = false;

    private int orientation;

    private HashSet<PositionKey> skipBeforeSet = new HashSet<>();
    private HashSet<PositionKey> skipAfterSet = new HashSet<>();

    public DividerItemDecoration(Context context, int orientation, int color, int size) {
        final TypedArray a = context.obtainStyledAttributes(DIVIDER_ATTRS);
        divider = new ColorDrawable(color);
        dividerSize = size;
        useCustomSize = true;
        a.recycle();
        setOrientation(orientation);
    }

    private int getSizeForOrientation() {
        return useCustomSize ? dividerSize : divider.getIntrinsicWidth();
    }

    /**
     * Accepts LinearLayoutManager.HORIZONTAL (0), VERTICAL (1) or 2; any other value throws before
     * the field changes.
     */
    public void setOrientation(int orientation) {
        // 2 draws both the vertical and the horizontal dividers
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL && orientation != 2) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    /**
     * Paints a strip below each attached child, spanning its width plus side margins. For a child
     * whose bottom plus margin is at 300 with size 2, the strip covers y 300 to 302. Every child
     * gets one, the last included.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + getHeightSize();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Like drawVertical, but the strip lies to the right of each child and is as tall as the child
     * plus its vertical margins.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + getSizeForOrientation();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * For a grid, walks back from the last adapter position to the first one with span index 0,
     * which starts the final row, and matches that position and every later one. With 8
     * single-span items in 3 spans, positions 6 and 7 match. Staggered vertical grids match the
     * trailing partial row, vertical linear lists only the last item, and horizontal linear lists
     * every item.
     */
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int position = childCount - 1;
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            // 从最后一项往前回退
            while (spanSizeLookup.getSpanIndex(position, spanCount) > 0) {
                position--;
            }
            if (pos >= position) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // With 7 items and 3 spans the threshold is 7 - 1 = 6. When the count divides
                // evenly, as 6 items in 3 spans, no position reaches the threshold of 6.
                if (pos >= childCount - childCount % spanCount) {
                    return true;
                }
            } else if ((pos + 1) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == LinearLayoutManager.VERTICAL) {
                return pos + 1 == layoutManager.getItemCount();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
            drawHorizontal(c, parent);
        }
    }

    private int getHeightSize() {
        return useCustomSize ? dividerSize : divider.getIntrinsicHeight();
    }

    /**
     * For a grid, matches when the item's span index plus span size equals spanCount; with 3
     * spans, an item at index 2 with size 1 matches. Staggered vertical grids match every
     * spanCount-th position, horizontal ones the trailing partial group, horizontal linear lists
     * only the last item, and vertical linear lists every item.
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            int mod = spanSizeLookup.getSpanSize(pos);
            if (mod + spanSizeLookup.getSpanIndex(pos, spanCount) == spanCount) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            } else if (pos >= childCount - childCount % spanCount) {
                return true;
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                return pos + 1 == layoutManager.getItemCount();
            }
            return true;
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, int pos, RecyclerView parent) {
        // This is -1 for linear managers, whose branches in the two checks never read it.
        int spanCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();
        int rightDecoration = 0;
        int bottomDecoration = 0;

        PositionKey key = new PositionKey(pos);
        // A position matching isLastRow gets no right gap. In a vertical LinearLayoutManager every
        // item matches, so only bottom gaps are reserved there.
        if (isLastRow(parent, pos, spanCount, childCount)) {
            skipAfterSet.add(key);
        } else {
            rightDecoration = getSizeForOrientation();
            skipAfterSet.remove(key);
        }

        // A vertical linear list matches here only at its last item, so every item except the last
        // gets a bottom gap of getHeightSize.
        if (isLastColumn(parent, pos, spanCount, childCount)) {
            // 不需要绘制底部分隔线
            skipBeforeSet.add(key);
        } else {
            bottomDecoration = getHeightSize();
            skipBeforeSet.remove(key);
        }

        outRect.set(0, 0, rightDecoration, bottomDecoration);
    }

    private int getSpanCount(RecyclerView parent) {
        // Column count
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }

        return spanCount;
    }

    /**
     * Equality depends on position alone, and hashCode comes from the position's decimal string,
     * so keys for the same position hash alike, as HashSet lookups need.
     */
    private class PositionKey {
        private int position;

        public PositionKey(int position) {
            this.position = position;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }

            if (o instanceof PositionKey) {
                PositionKey key = (PositionKey) o;
                return (key.position == this.position);
            }

            return false;
        }

        @Override
        public int hashCode() {
            String str = String.valueOf(this.position);
            return str.hashCode();
        }
    }
}
