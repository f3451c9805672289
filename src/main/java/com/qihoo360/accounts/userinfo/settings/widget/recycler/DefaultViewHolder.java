/*
 * Holder for rows with nothing to bind, such as the divider and spacer rows of
 * GroupedRecyclerAdapter.
 */
package com.qihoo360.accounts.userinfo.settings.widget.recycler;

import android.view.View;

public final class DefaultViewHolder extends BaseViewHolder<Object> {

    public DefaultViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(Object data, int pos) {
        // nothing to do.
    }
}
