/*
 * Base for a dialog-style activity that shows a title, two option buttons and a cancel button.
 * Subclasses supply three string resource ids and two click handlers. The window is 90% of the
 * screen width, wraps its content in height and is shifted by the navigation bar height. initViews
 * looks up its views by id in the layout whose id applyLanguage returns, and registers the
 * activity as the click listener that routes clicks to the subclass.
 */
package com.qihoo360.accounts.userinfo.settings.a;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo360.accounts.userinfo.settings.R;

public abstract class TwoOptionsDialog extends BaseDialogActivity implements View.OnClickListener {
    private TextView cancelButton;
    private TextView optionOneButton;
    private TextView optionTwoButton;
    private TextView titleView;

    @Override
    protected int applyLanguage() {
        return R.layout.activity_setting_two_options_dialog;
    }

    @Override
    protected WindowManager.LayoutParams createWindowParams() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        WindowManager windowManager = getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Width is 90% of the display width in pixels, e.g. 1080 px gives 972.
        attributes.width = (int) (displayMetrics.widthPixels * 0.9f);
        // -2 is WindowManager.LayoutParams.WRAP_CONTENT, so the height follows the content.
        attributes.height = -2;
        attributes.y = getNavigationBarHeight();
        return attributes;
    }

    @Override
    protected void initViews() {
        this.titleView = (TextView) findViewById(R.id.dialog_title);
        this.optionOneButton = (TextView) findViewById(R.id.option_one_btn);
        this.optionTwoButton = (TextView) findViewById(R.id.option_two_btn);
        this.cancelButton = (TextView) findViewById(R.id.dialog_cancel_btn);
        // Each label comes from a subclass method that returns a string resource id, resolved by
        // getResourceString; here hasNavigationBar() supplies the title id.
        this.titleView.setText(getResourceString(hasNavigationBar()));
        this.optionOneButton.setText(getResourceString(disableTransition()));
        this.optionTwoButton.setText(getResourceString(getOptionTwoResId()));
        this.optionOneButton.setOnClickListener(this);
        this.optionTwoButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    protected abstract int hasNavigationBar();

    protected abstract int disableTransition();

    protected abstract int getOptionTwoResId();

    public void hideContainer() {
        findViewById(R.id.container).setVisibility(View.INVISIBLE);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.option_one_btn) {
            onOptionOne();
        } else if (id == R.id.option_two_btn) {
            onOptionTwo();
        } else {
            // Any click that is not one of the two options, which in this layout means the cancel
            // button, goes to initInflater().
            initInflater();
        }
    }

    protected abstract void onOptionOne();

    protected abstract void onOptionTwo();
}
