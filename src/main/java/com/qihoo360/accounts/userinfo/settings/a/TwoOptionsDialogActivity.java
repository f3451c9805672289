/*
 * Hosts a two-choice settings dialog with a cancel button, where subclasses supply the title and
 * option string resources and handle each option. initViews looks up the four text views in the
 * layout named by getContentViewLayoutResId and fills their text through the abstract resource
 * getters. It routes all three clicks to onClick, which dispatches by view id.
 */
package com.qihoo360.accounts.userinfo.settings.a;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo360.accounts.userinfo.settings.R;

public abstract class TwoOptionsDialogActivity extends SettingDialogActivity implements
        View.OnClickListener {

    private TextView mTitleView;
    private TextView mOptionOneBtn;
    private TextView mOptionTwoBtn;
    private TextView mCancelBtn;

    @Override
    protected int getContentViewLayoutResId() {
        return R.layout.activity_setting_two_options_dialog;
    }

    @Override
    protected WindowManager.LayoutParams getWindowLayoutParams() {
        // Edits the window's current attributes in place and returns them. Width is 90% of the
        // screen, so a 1080 px wide display gives 972 px, height follows the content, and y is
        // offset by the navigation bar height.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        WindowManager windowManager = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        layoutParams.width = (int) (metrics.widthPixels * 0.9f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.y = getNavigationBarHeight();
        return layoutParams;
    }

    public void hideView() {
        // INVISIBLE rather than GONE hides the container while keeping its space in the layout.
        findViewById(R.id.container).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initViews() {
        mTitleView = (TextView) findViewById(R.id.dialog_title);
        mOptionOneBtn = (TextView) findViewById(R.id.option_one_btn);
        mOptionTwoBtn = (TextView) findViewById(R.id.option_two_btn);
        mCancelBtn = (TextView) findViewById(R.id.dialog_cancel_btn);

        mTitleView.setText(getResourceString(getDialogTitleResId()));
        mOptionOneBtn.setText(getResourceString(getOptionOneResId()));
        mOptionTwoBtn.setText(getResourceString(getOptionTwoResId()));

        mOptionOneBtn.setOnClickListener(this);
        mOptionTwoBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.option_one_btn) {
            onOptionOneClicked();
        } else if (viewId == R.id.option_two_btn) {
            onOptionTwoClicked();
        } else {
            exitForCancel();
        }
    }

    protected abstract int getDialogTitleResId();

    protected abstract int getOptionOneResId();

    protected abstract int getOptionTwoResId();

    protected abstract void onOptionOneClicked();

    protected abstract void onOptionTwoClicked();
}
