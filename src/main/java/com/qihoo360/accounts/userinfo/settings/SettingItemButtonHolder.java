/*
 * Binds a PickerBuilder to a single-button settings row. The button text comes from the item's
 * label resource, and tapping the row reports the bound position to the item's listener when one
 * is set.
 */
package com.qihoo360.accounts.userinfo.settings;

import android.view.View;

import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.userinfo.settings.model.PickerBuilder;
import com.qihoo360.accounts.userinfo.settings.widget.recycler.BaseViewHolder;

public class SettingItemButtonHolder extends BaseViewHolder<PickerBuilder> {

    public SettingItemButtonHolder(final View itemView) {
        super(itemView);
    }

    @Override
    public void setData(final PickerBuilder item, final int position) {
        // A label resource of zero or less leaves the button text from the previous bind in place.
        if (item.getLabelRes() > 0) {
            setText(R.id.setting_item_button, ResourceUtils.getString(mAdapter.getContext(), item.getLabelRes()));
        }
        setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getListener() != null) {
                    item.getListener().onSelected(position);
                }
            }
        });
    }
}
