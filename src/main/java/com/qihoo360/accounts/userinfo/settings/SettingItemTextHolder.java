/*
 * Binds a PickerBuilder to a text settings row: a title from the label resource, a content text,
 * and a right arrow that is shown only for editable items. Tapping the row passes the bind
 * position to the item's listener when one is set.
 */
package com.qihoo360.accounts.userinfo.settings;

import android.view.View;

import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.userinfo.settings.model.PickerBuilder;
import com.qihoo360.accounts.userinfo.settings.widget.recycler.BaseViewHolder;

public class SettingItemTextHolder extends BaseViewHolder<PickerBuilder> {

    public SettingItemTextHolder(final View itemView) {
        super(itemView);
    }

    @Override
    public void setData(final PickerBuilder item, final int position) {
        // A non-positive label resource leaves the title from the previous bind unchanged.
        if (item.getLabelRes() > 0) {
            setText(R.id.setting_item_title, ResourceUtils.getString(mAdapter.getContext(), item.getLabelRes()));
        }
        // The content text is chosen in this order: the title, then the string resource from
        // getDefaultContentRes if it is positive, then empty text. Writing "" clears text left over
        // from an earlier bind.
        if (!item.getTitle().equals("")) {
            setText(R.id.setting_item_content, item.getTitle());
        } else {
            if (item.getDefaultContentRes() > 0) {
                setText(R.id.setting_item_content, ResourceUtils.getString(mAdapter.getContext(), item.getDefaultContentRes()));
            } else {
                setText(R.id.setting_item_content, "");
            }
        }
        // Read-only rows use INVISIBLE rather than GONE, so the arrow's space is still kept in the
        // layout.
        if (item.isReadOnly()) {
            setVisible(R.id.setting_item_right_arrow, View.INVISIBLE);
        } else {
            setVisible(R.id.setting_item_right_arrow, View.VISIBLE);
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
