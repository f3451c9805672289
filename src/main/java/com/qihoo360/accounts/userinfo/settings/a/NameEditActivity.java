package com.qihoo360.accounts.userinfo.settings.a;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.userinfo.settings.R;
import com.qihoo360.accounts.userinfo.settings.widget.v.SettingTitleBar;

/**
 * Subclasses supply the title, the hint and the save action. The layout must contain the title
 * bar, input, clear button and tips views.
 */
public abstract class NameEditActivity extends BaseSettingActivity   {

    private EditText mInputEditText;
    private TextView mTipsView;
    private View mDelView;

    protected abstract int getTitleResId();
    protected abstract int getDefaultInputHintResId();
    protected abstract void onSaveButtonClicked();

    /**
     * Closes with RESULT_CANCELED and no result data.
     */
    protected void exitForCancel() {

        exitForBack( RESULT_CANCELED, null );
    }

    /**
     * No action by default. Subclasses may return one to hook into the clear-button handling.
     */
    protected EditTextUtil.Action getEditTextAction(EditText editText) {

        return null;
    }

    //================View================================================

    private void initTitleBar() {

        SettingTitleBar topBar = new SettingTitleBar(this,
                findViewById(R.id.qihoo_accounts_top_title_layout));
        topBar.updateTitle(getTitleResId());
        topBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                exitForCancel();
            }
        });
        topBar.showSaveBtn();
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

        mInputEditText.setHint(getStringByResourceUtils(getDefaultInputHintResId()));

        EditTextUtil.setEditTextDelEventWithAction(this,mInputEditText,mDelView,getEditTextAction(mInputEditText));

    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        // Must run before setContentView so the inflater factory and mActivity are ready.
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_setting_name_edit );
        initViews();
    }

    //================method===============

    public String getInputText() {

        // Leading and trailing spaces are dropped, so input made only of whitespace gives "".
        return mInputEditText.getText().toString().trim();
    }

    public void setInputText(String userName) {
        // A null or empty name keeps the current text. Otherwise the cursor is moved to the end of
        // the new text.
        if( !TextUtils.isEmpty(userName) ) {
            mInputEditText.setText( userName );
            EditTextUtil.selectionEnd(mInputEditText);
        }
    }

    public void showTips(CharSequence tips) {
        mTipsView.setVisibility(View.VISIBLE);
        mTipsView.setText(tips);
    }

    public void hideTips() {
        mTipsView.setVisibility(View.GONE);
    }


}
