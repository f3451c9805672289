/*
 * Binds one RecyclerView row to typed data through setData, and gives shortcuts that find a child
 * view of the row by id and set its text or visibility, or set a click listener on the whole row.
 */
package com.qihoo360.accounts.userinfo.settings.widget.recycler;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One row of a BaseRecyclerAdapter, filled from its item's data.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * The adapter that made this holder.
     */
    protected BaseRecyclerAdapter mAdapter;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void setData(T data, int position);

    public View getView(int id) {
        return itemView.findViewById(id);
    }

    /**
     * The view under id must be a TextView, or the cast fails.
     */
    public void setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
    }

    public void setVisible(int id, int visibility) {
        getView(id).setVisibility(visibility);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }
}
