/*
 * Routes a top bar's back button and an optional right button through one shared click handler to
 * listeners the caller supplies. Each accepted click first hides the soft keyboard, then
 * dispatches by view id. Clicks less than one second after the last accepted click are dropped,
 * counted across both buttons. The right button gets the handler only after showPlus or showSave,
 * and hideRightAndSave detaches it again.
 */
package com.qihoo360.accounts.userinfo.settings.form;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.userinfo.settings.R;

public class TopBarHelper {

    private Context context;
    private View rootView;

    private View backView;
    private View rightView;
    private TextView titleView;
    private View plusView;
    private View saveView;

    private View.OnClickListener onRightClickListener;
    private View.OnClickListener onBackClickListener;

    private long lastClickTime = 0;

    public TopBarHelper(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;

        titleView = (TextView) rootView.findViewById(R.id.qihoo_accounts_top_title);
        backView = rootView.findViewById(R.id.qihoo_accounts_top_back);
        rightView = rootView.findViewById(R.id.qihoo_accounts_top_right);
        plusView = rootView.findViewById(R.id.qihoo_accounts_top_plus_img);
        saveView = rootView.findViewById(R.id.qihoo_accounts_top_save_btn);

        // clickListener is a field initializer, which Java runs before this constructor body, so
        // it is not null here.
        backView.setOnClickListener(clickListener);
    }

    private final View.OnClickListener clickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isRapidClick()) {
                return;
            }

            if (rootView != null) {
                KeyboardUtils.hideKeyboard(context, rootView);
            }

            int id = v.getId();
            // Either listener may be unset, and then a click only hides the keyboard.
            if (id == R.id.qihoo_accounts_top_back) {
                if (onBackClickListener != null) {
                    onBackClickListener.onClick(v);
                }
            } else if (id == R.id.qihoo_accounts_top_right) {
                if (onRightClickListener != null) {
                    onRightClickListener.onClick(v);
                }
            }
        }
    };

    private boolean isRapidClick() {
        long now = System.currentTimeMillis();
        // Only accepted clicks update lastClickTime. With clicks at 5000, 5800 and 6100 ms, the
        // second is dropped and the third passes, because 6100 - 5000 exceeds 1000.
        if ((now - lastClickTime) > 1000) {
            lastClickTime = now;
            return false;
        }
        return true;
    }

    public void hideRightAndSave() {
        plusView.setVisibility(View.GONE);
        saveView.setVisibility(View.GONE);
        // Once the listener is removed, taps on the right area no longer reach the debounce or
        // onRightClickListener.
        rightView.setOnClickListener(null);
    }

    public void showPlus() {
        plusView.setVisibility(View.VISIBLE);
        saveView.setVisibility(View.GONE);
        rightView.setOnClickListener(clickListener);
    }

    public void showSave() {
        plusView.setVisibility(View.GONE);
        saveView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(clickListener);
    }

    public void setTitleRes(int res) {
        // Ids that are not positive clear the title instead of being looked up.
        if (res > 0) {
            ResourceUtils.setText(titleView, res);
        } else {
            titleView.setText("");
        }
    }

    public void setRightClickListener(View.OnClickListener onRightClickListener) {
        this.onRightClickListener = onRightClickListener;
    }

    public void setBackClickListener(View.OnClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }
}
