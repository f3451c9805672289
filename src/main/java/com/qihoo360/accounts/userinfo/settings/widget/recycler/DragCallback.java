/*
 * ItemTouchHelper callback in which c returns the dragEnabled flag set by the owner. The
 * three-argument c builds a drag-direction mask for each layout manager and passes it to d with a
 * second argument of 0. The three-argument b moves the item in BaseRecyclerAdapter when both
 * holders allow it. Changes of selection are forwarded to BaseViewHolder.onSelectedChanged.
 */
package com.qihoo360.accounts.userinfo.settings.widget.recycler;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class DragCallback extends ItemTouchHelper.Callback {

    private boolean dragEnabled = false;

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public boolean c() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    @Override
    public int c(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final int dragFlags;
            if (viewHolder instanceof BaseViewHolder) {
                if (!((BaseViewHolder)viewHolder).isMoveable()) {
                    dragFlags = 0;
                } else {
                    dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT |
                            ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                }
            } else {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT |
                        ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            final int swipeFlags = 0;
            return d(dragFlags, swipeFlags);
        } else if (layoutManager instanceof LinearLayoutManager) {
            final int linearLayoutOrientation = ((LinearLayoutManager) layoutManager).I();
            final int dragFlags;
            if (linearLayoutOrientation == LinearLayoutManager.HORIZONTAL) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            final int swipeFlags = 0;
            return d(dragFlags, swipeFlags);
        } else {
            return 0;
        }
    }

    @Override
    public void a(RecyclerView view, RecyclerView.ViewHolder holder) {
        // Holders reaching this method and the next are cast to BaseViewHolder without a check, so
        // the list must use that holder type.
        if (holder != null) {
            ((BaseViewHolder)holder).onSelectedChanged(false);
        }
        super.a(view, holder);
    }

    @Override
    public void a(RecyclerView.ViewHolder viewHolder, int actionState) {
        // A holder receives true only for ACTION_STATE_DRAG, while the two-argument a above always
        // sends false.
        if (viewHolder != null) {
            ((BaseViewHolder)viewHolder).onSelectedChanged(actionState == ItemTouchHelper.ACTION_STATE_DRAG);
        }
        super.a(viewHolder, actionState);
    }

    @Override
    public void b(RecyclerView.ViewHolder viewHolder, int direction) {
        // do nothing
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // A move is accepted unless either holder is a BaseViewHolder marked immovable. When it is
        // accepted, the adapter, which must be a BaseRecyclerAdapter for the cast, reorders before
        // true is returned.
        boolean availableDragged = true;
        if (source instanceof BaseViewHolder) {
            BaseViewHolder holder = (BaseViewHolder) source;
            if (!holder.isMoveable()) {
                availableDragged &= false;
            }
        }

        if (target instanceof BaseViewHolder) {
            BaseViewHolder holder = (BaseViewHolder) target;
            if (!holder.isMoveable()) {
                availableDragged &= false;
            }
        }

        if (availableDragged) {
            ((BaseRecyclerAdapter)recyclerView.getAdapter()).moveItem(source.getAdapterPosition(), target.getAdapterPosition());
        }
        return availableDragged;
    }
}
