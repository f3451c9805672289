/*
 * Base for the form fields. Each subclass names an edit text and its surrounding container by id,
 * and the constructor looks both up from the root view through initViews. Every touch on the
 * container is consumed; when a gesture ends or is cancelled, the edit text gets focus and the
 * soft keyboard opens, so a tap anywhere in the row starts typing. Text access, visibility and
 * focus all go through the two views found here.
 */
package com.qihoo360.accounts.ui.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.util.InputHelper;

/**
 * @description: 输入控件基类，由容器view 和其中的 EditText 组成
 */
public abstract class InputWidget {
    protected BasePage host;
    protected View rootView;
    protected EditText editText;
    protected View container;

    /**
     * initViews runs before a subclass's own field initializers, so a field that a subclass
     * assigns in initViews must have no initializer, or that initializer will overwrite it once
     * super returns.
     */
    public InputWidget(BasePage host, View rootView) {
        this.host = host;
        this.rootView = rootView;

        initViews();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * Leading and trailing whitespace is dropped; PasswordInput overrides this to keep it.
     */
    public String getText() {
        return editText.getText().toString().trim();
    }

    abstract protected int getEditTextId();

    abstract protected int getContainerId();

    protected void initViews() {
        editText = (EditText) rootView.findViewById(getEditTextId());
        container = rootView.findViewById(getContainerId());

        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    InputHelper.focusView(editText);
                    KeyboardUtils.showKeyboard(host.getAppViewActivity(), editText);
                }
                // Returning true claims the whole gesture, which is why the container receives the
                // up or cancel event at all.
                return true;
            }
        });
    }

    /**
     * Places the caret after the last character, e.g. at index 5 for "hello".
     */
    protected void moveCursorToEnd() {
        editText.setSelection(editText.getText().toString().length());
    }

    public boolean isVisible() {
        return container.getVisibility() == View.VISIBLE;
    }

    public void focusAndShowKeyboard() {
        focusView(editText);
        KeyboardUtils.showKeyboard(host.getAppViewActivity(), editText);
        moveCursorToEnd();
    }

    public void setVisibility(int visibility) {
        container.setVisibility(visibility);
    }

    public EditText getEditText() {
        return editText;
    }

    public static void focusView(View view) {
        if (view != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.requestFocusFromTouch();
        }
    }
}
