/*
 * An abstract screen for editing a single name. It inflates a layout holding a text field with a
 * clear button, a tips line, and a top bar with back and save buttons. Subclasses supply the
 * title, the input hint, an optional completion action and the save handling. Back cancels with
 * RESULT_CANCELED and no data. Callers read the trimmed input through getInputText and show or
 * hide validation messages with showTips and hideTips.
 */
package com.qihoo360.accounts.userinfo.settings.a;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.userinfo.settings.R;
import com.qihoo360.accounts.userinfo.settings.form.TopBarHelper;

public abstract class NameEditActivity extends BaseAccountActivity   {

    private EditText mInputEditText;
    private TextView mTipsView;
    private View mDelView;

    protected abstract int getTitleResId();
    protected abstract int getDefaultInputHintResId();
    protected abstract void onSaveButtonClicked();

    protected void exitForCancel() {

        setResultAndFinish( RESULT_CANCELED, null );
    }

    /**
     * The default returns null, so InputHelper gets no completion action unless a subclass
     * overrides this.
     */
    protected InputHelper.OnCompleteListener getEditTextAction(EditText editText) {

        return null;
    }

    //================View================================================

    private void initTitleBar() {

        TopBarHelper topBar = new TopBarHelper(this,
                findViewById(R.id.qihoo_accounts_top_title_layout));
        topBar.setTitleRes(getTitleResId());
        topBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                exitForCancel();
            }
        });
        topBar.showSave();
        topBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveButtonClicked();
            }
        });
    }

    private void initViews() {

        initTitleBar();

        mDelView = findViewById(R.id.input_clear_btn);
        mInputEditText = (EditText) findViewById(R.id.input_name_et);
        mTipsView = (TextView) findViewById(R.id.input_tips);

        // The hint comes from the subclass's resource id.
        mInputEditText.setHint(getResourceString(getDefaultInputHintResId()));

        // Called after mInputEditText is assigned, so an override receives the real field.
        InputHelper.bindClearButtonWithAction(this,mInputEditText,mDelView,getEditTextAction(mInputEditText));

    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        // Must run before setContentView so the inflater factory and activity are ready.
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_setting_name_edit );
        // Must follow setContentView, because initViews looks up views in this layout.
        initViews();
    }

    //================method===============

    public String getInputText() {

        // Trimmed, so "  Tom " becomes "Tom" and whitespace-only input becomes "".
        return mInputEditText.getText().toString().trim();
    }

    public void setInputText(String userName) {
        // Null or empty values leave the current text and cursor untouched.
        if( !TextUtils.isEmpty(userName) ) {
            mInputEditText.setText( userName );
            InputHelper.moveCursorToEnd(mInputEditText);
        }
    }

    public void showTips(CharSequence tips) {
        mTipsView.setVisibility(View.VISIBLE);
        mTipsView.setText(tips);
    }

    public void hideTips() {
        // GONE also frees the space the tips line took up.
        mTipsView.setVisibility(View.GONE);
    }


}
