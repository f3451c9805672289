/*
 * Connects a RecyclerView supplied by the caller to an adapter and a LinearLayoutManager in one
 * step. The Builder collects the view, the adapter and the layout type, and build(context) applies
 * them all in the constructor. The wrapper keeps the view so refresh can later redraw the rows
 * from the adapter's data.
 */
package com.qihoo360.accounts.userinfo.settings.widget.recycler;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView set up with its adapter and a list layout.
 */
public class SettingsRecyclerView {

    private final RecyclerView recyclerView;

    /**
     * The Builder must have a RecyclerView set before build. layoutType defaults to 0, so without
     * setLayoutType the list is horizontal.
     */
    private SettingsRecyclerView(Context context, Builder builder) {
        recyclerView = builder.recyclerView;
        // Layout type 1 is a vertical list, any other a horizontal one.
        recyclerView.setLayoutManager(new LinearLayoutManager(context,
                builder.layoutType == 1 ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(builder.adapter);
    }

    /**
     * Shows the items' current data.
     */
    public void refresh() {
        // Redraws every row, not just the changed ones, and needs an adapter to have been set at
        // build time.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public static class Builder {
        private RecyclerView recyclerView;
        private RecyclerView.Adapter<?> adapter;
        private int layoutType;

        public Builder setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            return this;
        }

        public Builder setAdapter(RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder setLayoutType(int layoutType) {
            this.layoutType = layoutType;
            return this;
        }

        public SettingsRecyclerView build(Context context) {
            return new SettingsRecyclerView(context, this);
        }
    }
}
