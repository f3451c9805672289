/*
 * Phone-number field with an optional country-code selector. initViews limits typing to digits,
 * binds a clear button and forwards taps on the selector to a callback the caller sets.
 * setCountryCodeVisible swaps the label image for the selector and resets it to the default code.
 * setCountryCode makes a code carry a plus and pads it to four characters; getCountryCode trims
 * that padding off again and falls back to a fixed code when the selector is hidden.
 */
package com.qihoo360.accounts.ui.widget;

import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.util.InputHelper;

/**
 * @description: 手机号输入
 */

public class PhoneInput extends InputWidget {

    private View clearButton;
    private ImageView label;

    private View countryCodeLayout;
    private TextView countryCodeText;

    /**
     * Read when the selector is tapped, so it can be set after construction; while it is null,
     * taps do nothing.
     */
    private ActionCallback countryCodeListener;

    public PhoneInput(BasePage host, View rootView) {
        super(host, rootView);
    }

    @Override
    protected int getEditTextId() {
        return R.id.qihoo_accounts_phone_et;
    }

    @Override
    protected int getContainerId() {
        return R.id.qihoo_accounts_phone_input_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        clearButton = rootView.findViewById(R.id.qihoo_accounts_phone_del);
        label = (ImageView) rootView.findViewById(R.id.qihoo_accounts_phone_label);

        countryCodeLayout = rootView.findViewById(R.id.country_code_layout);
        countryCodeText = (TextView) rootView.findViewById(R.id.qihoo_accounts_country_code);

        countryCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countryCodeListener != null) {
                    countryCodeListener.call();
                }
            }
        });

        InputHelper.bindClearButton(host.getAppViewActivity(), editText, clearButton);

        // 数字
        DigitsKeyListener keyListener = new DigitsKeyListener(false, false);
        // DigitsKeyListener(false, false) accepts only the digits 0 to 9, with no sign and no
        // decimal point.
        getEditText().setKeyListener(keyListener);
    }

    /**
     * The trim undoes padToFourChars, so a code shown as "+1  " comes back as "+1". While the
     * selector is hidden the displayed text is ignored, even if a code was set earlier.
     */
    public String getCountryCode() {
        if (countryCodeLayout.getVisibility() == View.VISIBLE) {
            return countryCodeText.getText().toString().trim();
        } else {
            return "+86";
        }
    }

    /**
     * Appends spaces up to four characters: "+1" becomes "+1  " and "+852" is left as it is;
     * longer codes are never cut.
     */
    private String padToFourChars(String code) {
        int length = code.length();
        StringBuilder builder = new StringBuilder(code);
        if (length < 4) {
            for (int i = length; i < 4; i++) {
                builder.append(" ");
            }
        }
        return builder.toString();
    }

    public void setCountryCodeListener(ActionCallback countryCodeListener) {
        this.countryCodeListener = countryCodeListener;
    }

    /**
     * An empty or null code takes the default from string resources, and a code containing no plus
     * anywhere gets one in front. For example, "44" becomes "+44" and then "+44 ".
     */
    public void setCountryCode(String code) {
        if (TextUtils.isEmpty(code)) {
            code = ResourceUtils.getString(host.getAppViewActivity(), R.string.qihoo_accounts_default_country_code);
        }

        if (!code.contains("+")) {
            code = "+" + code;
        }

        code = padToFourChars(code);

        countryCodeText.setText(code);
    }

    /**
     * Showing resets the code to the default through setCountryCode(""); hiding leaves the last
     * code in the text view.
     */
    public void setCountryCodeVisible(boolean visible) {
        if (visible) {
            label.setVisibility(View.GONE);
            countryCodeLayout.setVisibility(View.VISIBLE);
            setCountryCode("");
        } else {
            label.setVisibility(View.VISIBLE);
            countryCodeLayout.setVisibility(View.GONE);
        }
    }
}
