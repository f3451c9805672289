/*
 * Drives the user-agreement row: a check view plus a text whose HTML links become clickable spans.
 * Link clicks arrive through onLinkClick with the link's index. That index selects a URL from
 * protocolUrls and opens the host's web page view with that URL and the link text as title.
 * isProtocolChecked lets a form treat a row without a real CheckBox as already accepted.
 */
package com.qihoo360.accounts.ui.widget;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.helper.LinkTagHandler;
import com.qihoo360.accounts.ui.base.helper.WebArgs;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;

/**
 * @description: 用户协议View
 */

public class ProtocolView implements LinkTagHandler.LinkClickListener {

    private BasePage host;
    private View container;
    private TextView checkBox;
    private TextView contentText;

    /**
     * Default agreement and privacy URLs for the first two link indices, unless the constructor
     * replaces them.
     */
    private String[] protocolUrls = new String[] { "https://accounts.example/reg/protocol", "https://accounts.example/reg/privacy" };

    public ProtocolView(BasePage host, View container, String... urls) {
        this(host, "", container, urls);
    }

    /**
     * A non-null urls array replaces the defaults, after its empty first or second entries are
     * filled from them; the caller's array is written to in place. A non-empty content replaces
     * the layout's text before it is parsed.
     */
    public ProtocolView(BasePage host, String content, View container, String... urls) {
        this.host = host;
        this.container = container;

        if (urls != null && urls.length > 0 && TextUtils.isEmpty(urls[0])) {
            urls[0] = protocolUrls[0];
        }
        if (urls != null && urls.length > 1 && TextUtils.isEmpty(urls[1])) {
            urls[1] = protocolUrls[1];
        }
        if (urls != null) {
            protocolUrls = urls;
        }
        checkBox = (TextView) this.container.findViewById(R.id.protocol_checkbox);
        contentText = (TextView) this.container.findViewById(R.id.protocol_content);
        // 默认文字
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }

        LinkTagHandler linkTagHandler = new LinkTagHandler();
        linkTagHandler.setLinkListener(this);
        linkTagHandler.setLinkColor(ResourceUtils.getColor(host.getAppViewActivity(), R.color.qihoo_accounts_protocol_color));
        // Whatever text the view holds at this point, given or from the layout, is parsed as HTML
        // with the tag handler, which colours the links and reports their clicks to this object.
        contentText.setText(Html.fromHtml(contentText.getText().toString(), null, linkTagHandler));
        // Without a LinkMovementMethod the clickable spans would not receive taps.
        contentText.setMovementMethod(new LinkMovementMethod());
        // A fully transparent highlight hides the tinted background drawn behind a tapped link.
        contentText.setHighlightColor(0x00000000);
    }

    /**
     * The check view is typed as a TextView; only a real CheckBox can be unchecked, so any other
     * view counts as checked.
     */
    public boolean isProtocolChecked() {
        if (checkBox instanceof CheckBox) {
            return ((CheckBox) checkBox).isChecked();
        } else {
            return true;
        }
    }

    public void setProtocolChecked(boolean checked) {
        if (checkBox instanceof CheckBox) {
            ((CheckBox) checkBox).setChecked(checked);
        }
    }

    public void setProtocolVisible(boolean visible) {
        if (checkBox != null) {
            checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setCenteredLayout() {
        contentText.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentText.setLayoutParams(params);
    }

    @Override
    public void onLinkClick(View view, int linkIndex, String linkText) {
        // Indices past the end of protocolUrls are ignored.
        if (linkIndex < protocolUrls.length) {
            // startWeb
            String contentName = linkText;
            // && binds tighter than ||, so the text must be wrapped in either a straight-quote
            // pair or a curly-quote pair. The length guard matters for a lone " character, which
            // both starts and ends with a quote; without it, substring(1, 0) would throw. For
            // example, “Privacy” gives Privacy.
            if (linkText.startsWith("\"") && linkText.endsWith("\"") || linkText.startsWith("“") && linkText.endsWith("”")) {
                if (linkText.length() >= 2) {
                    contentName = linkText.substring(1, linkText.length() - 1);
                }
            }
            Bundle bundle = WebArgs.create(contentName, protocolUrls[linkIndex]);
            host.showView("qihoo_account_web_view", bundle);
        }
    }
}
