/*
 * Wraps one inflated sec_way_view item made of an icon, a title and a subtitle. bind fills these
 * and makes the whole item clickable. The item is inflated against the given parent but not
 * attached, so the caller must add getRoot() to a container itself.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;

public class SecondWayView {

    private View root;
    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;

    public SecondWayView(Context context, ViewGroup root) {
        initViews(context, root);
    }

    private void initViews(Context context, ViewGroup root) {
        // Passing false for attachToRoot lets the parent supply layout params without attaching
        // the item.
        this.root = LayoutInflater.from(context).inflate(R.layout.sec_way_view, root, false);
        iconView = (ImageView) this.root.findViewById(R.id.qihoo_accounts_sec_way_label);
        titleView = (TextView) this.root.findViewById(R.id.qihoo_accounts_sec_way_title);
        subtitleView = (TextView) this.root.findViewById(R.id.qihoo_accounts_sec_way_subtitle);
    }

    /**
     * bind can be called again. Each call replaces the click listener and the texts, but leaves
     * the old icon in place when icon is -1.
     */
    public void bind(int icon, String title, String subTitle, final ActionCallback callback) {
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback the item still takes the click but does nothing.
                if (callback != null) {
                    callback.call();
                }
            }
        });
        // A value of -1 means keep the current icon. Any other value is first mapped through
        // ResourceUtils.getResourceId and only then set as the background resource.
        if (icon != (-1)) {
            int imgId = ResourceUtils.getResourceId(root.getContext(), icon);
            iconView.setBackgroundResource(imgId);
        }
        titleView.setText(title);
        subtitleView.setText(subTitle);
    }

    public View getRoot() {
        return root;
    }

}
