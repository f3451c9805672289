/*
 * Adapts swipe rows for an AdapterView. getView makes a row only when no recycled view is given,
 * registers its SwipeLayout in a shared set and hooks its open listener, then always has the
 * subclass bind the row's values. The set lets closeAllItems reach every row made so far, and in
 * Single mode lets an opened row close the others.
 */
package com.qihoo360.accounts.userinfo.settings.widget.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo360.accounts.userinfo.settings.widget.swipe.SwipeLayout;
import com.qihoo360.accounts.userinfo.settings.widget.swipe.util.Attributes;

import java.util.HashSet;
import java.util.Set;

/**
 * A list of swipe rows: subclasses make a row's view and fill it; the adapter keeps the rows'
 * SwipeLayouts to close them.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    private final Set<SwipeLayout> rows = new HashSet<>();
    private Attributes.Mode mode = Attributes.Mode.Multiple;

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    public void closeAllItems() {
        for (SwipeLayout row : rows) {
            row.close();
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already carries a registered SwipeLayout and listener, so this setup
        // runs once per view created.
        if (convertView == null) {
            convertView = generateView(position, parent);
            // The id from getSwipeLayoutResourceId must name a SwipeLayout inside the generated
            // view.
            final SwipeLayout row = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
            rows.add(row);
            row.setOnOpenListener(new Runnable() {
                @Override
                public void run() {
                    // The mode is read each time a row opens, so setMode also changes the
                    // behaviour of rows already made.
                    if (mode == Attributes.Mode.Single) {
                        for (SwipeLayout other : rows) {
                            if (other != row) {
                                other.close();
                            }
                        }
                    }
                }
            });
        }
        fillValues(position, convertView);
        return convertView;
    }
}
