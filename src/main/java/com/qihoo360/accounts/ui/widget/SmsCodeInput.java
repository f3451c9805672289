/*
 * An SMS code input built on InputWidget, which locates the edit text and its container by the ids
 * returned here. initViews binds a clear button to the edit text and wires the send button to the
 * ActionCallback. It also prepares the send text and a countdown hint template. Resetting the
 * countdown only hides the linked CaptchaInput, and only when that input is visible.
 */
package com.qihoo360.accounts.ui.widget;

import android.view.View;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.util.InputHelper;

public class SmsCodeInput extends InputWidget implements View.OnClickListener {

    protected View delView;
    protected TextView sendView;
    protected ActionCallback callback;
    protected String sendTimeHint;
    protected String sendText;
    private CaptchaInput captchaInput;

    public SmsCodeInput(BasePage host, View rootView, CaptchaInput captchaInput) {
        super(host, rootView);
        this.captchaInput = captchaInput;
    }

    /**
     * Joins the two resource strings around a %s placeholder; for example "A" and "B" give "A%sB".
     */
    private String buildSendTimeHint() {
        String firstHint = ResourceUtils.getString(host.getAppViewActivity(),
                R.string.qihoo_accounts_register_down_sms_captcha_send_time_first);
        String lastHint = ResourceUtils.getString(host.getAppViewActivity(),
                R.string.qihoo_accounts_register_down_sms_captcha_send_time_last);
        return firstHint + "%s" + lastHint;
    }

    /**
     * A null captchaInput is allowed, in which case nothing happens.
     */
    private void stopCountdown() {
        if (captchaInput != null) {
            if (captchaInput.isVisible()) {
                captchaInput.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The callback is read when the send button is tapped, so it can be set after initViews.
     */
    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int getEditTextId() {
        return R.id.qihoo_accounts_sms_code;
    }

    @Override
    protected int getContainerId() {
        return R.id.qihoo_accounts_sms_code_input_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        delView = rootView.findViewById(R.id.qihoo_accounts_sms_del);

        InputHelper.bindClearButton(host.getAppViewActivity(), editText, delView);
        sendView = (TextView) rootView.findViewById(R.id.qihoo_accounts_send_sms_code);
        // This class is itself the click listener, so taps on the send view go to onClick below.
        sendView.setOnClickListener(this);
        host.getAppViewActivity();
        sendTimeHint = buildSendTimeHint();
        sendText = ResourceUtils.getString(host.getAppViewActivity(), R.string.qihoo_accounts_sms_code_send);
    }

    protected void resetCountdown() {
        stopCountdown();
    }

    @Override
    public void onClick(View v) {
        // With no callback set, taps on the send view are ignored.
        if (this.callback != null) {
            this.callback.call();
        }
    }

    /**
     * EditText.setSelection throws IndexOutOfBoundsException when the position is outside 0 to the
     * current text length.
     */
    public void setCursorPosition(int position) {
        getEditText().setSelection(position);
    }

    public void setHintText(String text) {
        getEditText().setHint(text);
    }
}
