/*
 * Hosts a settings dialog with a title and submit and cancel buttons around a picker area.
 * Subclasses give the title resource, fill the picker layout and decide what submit does.
 * initViews binds the views from the wheel options layout and wires both buttons to onClick, which
 * sends submit to onTopBarSubmitClicked and anything else to exitForCancel.
 */
package com.qihoo360.accounts.userinfo.settings.a;

import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo360.accounts.userinfo.settings.R;

public abstract class WheelOptionsDialogActivity extends SettingDialogActivity implements
        View.OnClickListener {

    /**
     * Protected so subclasses can place their picker content inside it once initViews has looked
     * it up.
     */
    protected View mPickerViewLayout;
    private TextView mTitleView;
    private TextView mSubmitBtn;
    private TextView mCancelBtn;

    @Override
    protected int getContentViewLayoutResId() {
        return R.layout.activity_setting_wheel_options_dialog;
    }

    @Override
    protected WindowManager.LayoutParams getWindowLayoutParams() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Unlike the two-option dialog, this one spans the full window width, and y lifts it by
        // the navigation bar height.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.y = getNavigationBarHeight();
        return layoutParams;
    }

    @Override
    protected void initViews() {
        mTitleView = (TextView) findViewById(R.id.pickerview_title);
        mSubmitBtn = (TextView) findViewById(R.id.pickerview_submit_btn);
        mCancelBtn = (TextView) findViewById(R.id.pickerview_cancel_btn);
        mPickerViewLayout = findViewById(R.id.picker_options_layout);

        mTitleView.setText(getResourceString(getTopBarTitleResId()));
        mSubmitBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.pickerview_submit_btn) {
            onTopBarSubmitClicked();
        } else {
            exitForCancel();
        }
    }

    protected abstract int getTopBarTitleResId();

    protected abstract void onTopBarSubmitClicked();
}
