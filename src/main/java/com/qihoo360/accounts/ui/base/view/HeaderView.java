/*
 * A header that inflates its own View, reports a title height for a Context, and exposes its title
 * TextView.
 */
package com.qihoo360.accounts.ui.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public interface HeaderView {
    View inflateView(LayoutInflater inflater);

    int getTitleHeight(Context context);

    TextView getTitleView();
}
