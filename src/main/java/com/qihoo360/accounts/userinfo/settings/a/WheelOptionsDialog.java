/*
 * Base for a bottom-wide dialog activity that shows a title, a picker area and submit and cancel
 * buttons. Subclasses supply the title string resource id and the submit action, and can fill
 * pickerLayout. The window spans the full width, wraps its content in height and is shifted by the
 * navigation bar height.
 */
package com.qihoo360.accounts.userinfo.settings.a;

import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo360.accounts.userinfo.settings.R;

public abstract class WheelOptionsDialog extends BaseDialogActivity implements View.OnClickListener {
    private TextView cancelButton;
    /**
     * Protected so subclasses can place their picker content in the container found in initViews.
     */
    protected View pickerLayout;
    private TextView submitButton;
    private TextView titleView;

    @Override
    protected int applyLanguage() {
        return R.layout.activity_setting_wheel_options_dialog;
    }

    @Override
    protected void initViews() {
        this.titleView = (TextView) findViewById(R.id.pickerview_title);
        this.submitButton = (TextView) findViewById(R.id.pickerview_submit_btn);
        this.cancelButton = (TextView) findViewById(R.id.pickerview_cancel_btn);
        this.pickerLayout = findViewById(R.id.picker_options_layout);
        this.titleView.setText(getResourceString(hasNavigationBar()));
        this.submitButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    @Override
    protected WindowManager.LayoutParams createWindowParams() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // -1 is MATCH_PARENT (full width) and -2 is WRAP_CONTENT.
        attributes.width = -1;
        attributes.height = -2;
        attributes.y = getNavigationBarHeight();
        return attributes;
    }

    protected abstract int hasNavigationBar();

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view.getId() == R.id.pickerview_submit_btn) {
            // Submit runs the subclass's disableTransition(); every other registered click, here
            // only cancel, goes to initInflater().
            disableTransition();
        } else {
            initInflater();
        }
    }

    protected abstract void disableTransition();
}
