/*
 * Shows a prompt view with one text block and two buttons, inflated into itself from a layout. The
 * constructor inflates the layout and then calls initViews, which finds the content view and wires
 * both buttons. setContent and setButtonTexts fill in the text afterwards. Either button removes
 * this view from its page through PageViewManager and then reports 1 or 2 to the listener set by
 * setOnClickEvent.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.util.PageViewManager;

/**
 * 通用提示对话框：一段内容文本和两个按钮
 */
public class CommonPromptView extends BaseLoginView {

    private ViewGroup rootView;
    private TextView contentView;

    public CommonPromptView(BasePage fragment, Bundle args) {
        super(fragment, args);
        // Inflating with this as root attaches the layout to this view, and the returned root is
        // kept for later lookups. initViews must come after this line because it reads the
        // inflated views, and a subclass override reads them too.
        rootView = (ViewGroup) LayoutInflater.from(fragment.getAppViewActivity()).inflate(R.layout.view_dialog_qihoo_account_common_prompt_dialog, this);
        initViews(args);
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
        // LinkMovementMethod makes clickable spans in the text respond to taps, and the
        // transparent highlight stops a tinted box from showing over a tapped link.
        contentView.setMovementMethod(new LinkMovementMethod());
        contentView.setHighlightColor(Color.TRANSPARENT);
    }

    public static interface ClickListener {
        void onClick(View v, int id);
    }

    private ClickListener clickListener;

    public void setOnClickEvent(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    String createKey() {
        return "qihoo_account_common_prompt_view";
    }

    @Override
    protected void initViews(Bundle extra) {
        // Without a page or an inflated root there is nothing to wire, so contentView stays null.
        if (fragment == null || rootView == null) {
            return;
        }
        contentView = (TextView) rootView.findViewById(R.id.content);

        rootView.findViewById(R.id.button1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is removed before the listener runs, so the listener sees the prompt
                // already closed. With a null listener the button only closes it.
                PageViewManager.getInstance().removePage(fragment, CommonPromptView.this);
                if (clickListener != null) {
                    clickListener.onClick(v, 1);
                }
            }
        });

        rootView.findViewById(R.id.button2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PageViewManager.getInstance().removePage(fragment, CommonPromptView.this);
                if (clickListener != null) {
                    clickListener.onClick(v, 2);
                }
            }
        });
    }

    public void setButtonTexts(String but1, String but2) {
        // Does nothing before inflation. Otherwise both labels are replaced, and null texts are
        // passed straight to setText.
        if (rootView == null) {
            return;
        }

        TextView button1Content = (TextView) rootView.findViewById(R.id.button1_content);
        TextView button2Content = (TextView) rootView.findViewById(R.id.button2_content);

        button1Content.setText(but1);
        button2Content.setText(but2);
    }
}
