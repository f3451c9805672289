/*
 * Wraps GroupedRecyclerAdapter with only a Context constructor; all grouping behaviour comes from
 * the parent.
 */
package com.qihoo360.accounts.userinfo.settings;

import android.content.Context;

import com.qihoo360.accounts.userinfo.settings.widget.recycler.GroupedRecyclerAdapter;

public class SettingRecyclerView extends GroupedRecyclerAdapter {

    public SettingRecyclerView(Context context) {
        super(context);
    }
}
