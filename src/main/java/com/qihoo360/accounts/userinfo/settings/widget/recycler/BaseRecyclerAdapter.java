/*
 * A view type is registered with addViewType before items of that type are added, and the list is
 * filled with clearItems and addItems. Neither call notifies RecyclerView, so the caller has to
 * call a notify method afterwards. Creating a row inflates the layout registered for its type and
 * builds the holder class through its public (View) constructor. The holder is given this adapter
 * and then bound with the item's data and position.
 */
package com.qihoo360.accounts.userinfo.settings.widget.recycler;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of typed items; each view type has its row layout and its holder class, made by
 * reflection through the holder's (View) constructor.
 */
public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public static class Item<T> {
        /**
         * Chooses the layout and holder class registered for it in addViewType.
         */
        final int viewType;
        final T data;

        public Item(int viewType, T data) {
            this.viewType = viewType;
            this.data = data;
        }
    }

    private final Context context;
    private final List<Item<T>> items = new ArrayList<>();
    private final SparseIntArray layouts = new SparseIntArray();
    private final SparseArray<Class<? extends BaseViewHolder>> holders = new SparseArray<>();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addViewType(int viewType, int layout, Class<? extends BaseViewHolder> holder) {
        layouts.put(viewType, layout);
        holders.put(viewType, holder);
    }

    public void clearItems() {
        items.clear();
    }

    public void addItems(List<Item<T>> newItems) {
        items.addAll(newItems);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unregistered type reads layout 0 from the SparseIntArray, and inflating it throws
        // Resources.NotFoundException.
        View view = LayoutInflater.from(context).inflate(layouts.get(viewType), parent, false);
        try {
            // getConstructor finds only public constructors, so a holder without a public (View)
            // one, including a non-static inner class, fails here. The failure is rethrown as
            // IllegalStateException.
            BaseViewHolder holder = holders.get(viewType).getConstructor(View.class).newInstance(view);
            // Set before the holder is returned, so setData can already reach the adapter and its
            // context.
            holder.mAdapter = this;
            return holder;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The holder class is not typed by T, hence the suppressed unchecked warning; the data of
        // the item at position is passed as is.
        holder.setData(items.get(position).data, position);
    }
}
