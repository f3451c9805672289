/*
 * Keeps an EditText within a character budget, shows how many characters remain, and shows a clear
 * button only while the field has text and focus. An InputFilter cuts each insertion down to
 * remainingCount. The TextWatcher then updates remainingCount from the edit's before and count
 * values and refreshes the counter. After each change, a one-shot pre-draw listener reads the
 * laid-out line count and moves the clear button's top margin to follow the text. The layout must
 * contain the three ids looked up in the constructor, with the clear button inside a
 * RelativeLayout.
 */
package com.qihoo360.accounts.userinfo.settings.form;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.util.DensityUtils;
import com.qihoo360.accounts.ui.util.FocusChangeDispatcher;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.userinfo.settings.R;

public class InputLimitHelper {

    private EditText editText;
    private View clearButton;
    private TextView countView;

    private Context context;
    private int maxLength;
    /**
     * Characters still allowed. The watcher keeps this between 0 and maxLength, and the filter
     * reads it before each edit.
     */
    private int remainingCount;

    /**
     * Largest top margin for the clear button, measured once on the first pre-draw. It stays 0
     * until then, and while it is 0 moveClearButton does nothing.
     */
    private int maxInputHeight;
    /**
     * 20dp in pixels, used both as the margin step per line and as the inset taken off the
     * EditText height.
     */
    private int paddingPx;
    private int currentLines = 1;

    public InputLimitHelper(Context context, View baseView, String input, int maxLength) {
        this.context = context;
        this.maxLength = maxLength;
        this.paddingPx = DensityUtils.dip2px(context, 20.0F);
        remainingCount = this.maxLength;

        editText = (EditText) baseView.findViewById(R.id.input_content_et);
        clearButton = baseView.findViewById(R.id.input_clear_btn);
        countView = (TextView) baseView.findViewById(R.id.input_text_count);

        countView.setText(String.valueOf(remainingCount));

        // Listeners go on before setText so the filter cuts the initial text to maxLength and the
        // watcher subtracts it from remainingCount. With maxLength 10 and a 15-character input, 10
        // characters are kept and the counter reads 0.
        bindListeners();

        editText.setText(input);
        InputHelper.moveCursorToEnd(editText);
    }

    private void bindListeners() {
        clearButton.setVisibility(View.GONE);

        FocusChangeDispatcher dispatcher = new FocusChangeDispatcher();
        dispatcher.addListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(editText.getText().toString())) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        editText.setOnFocusChangeListener(dispatcher);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A deletion gives back the removed count, up to maxLength. An insertion, also one
                // that replaces text, takes away the added count, down to 0.
                if (before > 0) {
                    // With maxLength 10 and 3 remaining, replacing 2 characters with 5 gives min(3
                    // + 2, 10) - 5 = 0.
                    remainingCount = Math.max(Math.min(remainingCount + before, maxLength) - count, 0);
                } else {
                    remainingCount = Math.max(remainingCount - count, 0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                countView.setText(String.valueOf(remainingCount));
                if (s.toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }

                // The line count is read on the next pre-draw so that it comes from the layout
                // made for the new text.
                observeLineCount();
            }
        });

        // setFilters replaces any filters already on the view, so this filter is the only length
        // limit applied.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                if (remainingCount == 0) {
                    return "";
                }

                // A source longer than the budget keeps only its first remainingCount characters;
                // with 3 left, pasting abcdef inserts abc.
                if (source.length() > remainingCount) {
                    CharSequence allowedSource = source.subSequence(0, remainingCount);
                    return allowedSource;
                }

                return source;
            }
        }});

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the watcher with before equal to the old length, which returns
                // that many characters to remainingCount.
                editText.setText(null);
                moveClearButton(1);
                // Reset here as well, because moveClearButton returns early until maxInputHeight
                // is measured and would then leave currentLines unchanged.
                currentLines = 1;

                requestFocusView(editText);
                KeyboardUtils.showKeyboard(context, editText);
            }
        });
    }

    private void updateMaxHeight() {
        // Measured only the first time a positive height is found; later size changes keep the
        // first value.
        if (maxInputHeight <= 0) {
            maxInputHeight = editText.getHeight() - paddingPx;
        }
    }

    private void observeLineCount() {
        editText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                updateMaxHeight();

                int lines = editText.getLineCount();
                moveClearButton(lines);
                // The listener removes itself so each text change is measured once. Returning
                // false cancels this frame's drawing pass.
                editText.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    private void moveClearButton(int lines) {
        if (maxInputHeight <= 0 || paddingPx <= 0) {
            return;
        }

        if (currentLines == lines) {
            return;
        }

        // The cast requires the clear button's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) clearButton.getLayoutParams();
        int margin = lp.topMargin;
        if (lines == 1) {
            margin = 0;
        } else {
            // Each line added or removed moves the button by paddingPx, capped at maxInputHeight.
            // With paddingPx 60 and a maximum of 200, going from 1 to 3 lines sets 120, then going
            // to 5 lines sets min(240, 200) = 200.
            int diff = Math.abs(lines - currentLines) * paddingPx;
            int max = maxInputHeight;
            if (lines - currentLines > 0) {
                margin = Math.min(margin + diff, max);
            } else {
                // With the margin at 200, dropping from 5 to 4 lines keeps it, since 60 * 4 = 240
                // exceeds 200. Going on from 4 to 2 lines then gives 200 - 120 = 80.
                if (margin == max && paddingPx * lines > max) {
                    // 如果删除行后仍然超过最大高度，则不将按钮上移，否则减去相应距离
                } else {
                    margin = Math.max(0, margin - diff);
                }
            }
        }

        lp.topMargin = margin;
        clearButton.setLayoutParams(lp);

        currentLines = lines;
    }

    private void requestFocusView(View view) {
        if (view != null) {
            // The view is made focusable in both modes first, so the focus requests are not
            // refused.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.requestFocusFromTouch();
        }
    }

    public String getText() {
        // Leading and trailing whitespace is trimmed, so the result can be shorter than what the
        // counter accounted for.
        return editText.getText().toString().trim();
    }
}
