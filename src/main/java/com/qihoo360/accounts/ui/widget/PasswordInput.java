/*
 * Password field whose text can be switched between masked and plain by tapping an eye icon. A
 * single flag, passwordVisible, drives both the edit text's transformation method and the icon
 * image through updatePasswordVisibility, which initViews calls once so the field starts masked.
 * Each tap on the icon also reports an event chosen by the hosting page's key, and getText returns
 * the text untrimmed.
 */
package com.qihoo360.accounts.ui.widget;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.util.InputHelper;

import app.qos.TraceReporter;

/**
 * @description: 密码输入
 */

public class PasswordInput extends InputWidget {

    private View clearButton;
    private ImageView eyeIcon;

    /**
     * This initializer runs after the base constructor has already called initViews; both give
     * false, so the field starts masked either way.
     */
    private boolean passwordVisible = false;

    public PasswordInput(BasePage host, View rootView) {
        super(host, rootView);
    }

    /**
     * The caret is moved to the end afterwards so it follows the full text once the transformation
     * is swapped.
     */
    private void updatePasswordVisibility() {
        int imgResId;
        if (passwordVisible) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

            imgResId = R.drawable.qihoo_accounts_password_show;
            eyeIcon.setImageResource(imgResId);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());

            imgResId = R.drawable.qihoo_accounts_password_hide;
            eyeIcon.setImageResource(imgResId);
        }

        moveCursorToEnd();
    }

    /**
     * Only the two page keys below are reported; any other key, or an empty one, sends nothing.
     */
    private void reportShowPwdClick() {
        if (TextUtils.isEmpty(host.getKey())) {
            return;
        }

        switch (host.getKey()) {
            case "qihoo_account_phone_pwd_login_view":
                TraceReporter.getInstance().report("mobieLogin_showPwd_button");
                break;
            case "qihoo_account_login_view":
                TraceReporter.getInstance().report("accountLogin_showPwd_button");
                break;

        }
    }

    @Override
    protected int getEditTextId() {
        return R.id.qihoo_accounts_password;
    }

    @Override
    protected int getContainerId() {
        return R.id.qihoo_accounts_layout_password;
    }

    @Override
    protected void initViews() {
        super.initViews();

        clearButton = rootView.findViewById(R.id.qihoo_accounts_password_del);
        eyeIcon = (ImageView) rootView.findViewById(R.id.qihoo_accounts_password_img);

        updatePasswordVisibility();
        InputHelper.bindClearButton(host.getAppViewActivity(), editText, clearButton);

        eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordVisible = !passwordVisible;
                updatePasswordVisibility();

                reportShowPwdClick();
            }
        });
    }

    /**
     * Unlike the base class, leading and trailing spaces are kept as typed.
     */
    @Override
    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Sets the state directly; unlike a tap on the icon, this reports no event.
     */
    public void setPasswordVisible(boolean visible) {
        this.passwordVisible = visible;
        updatePasswordVisibility();
    }
}
