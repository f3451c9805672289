/*
 * Html.fromHtml calls handleTag for tags it doesn't know; for quc the opening tag records where
 * the text starts and the closing tag turns the text in between into a coloured, non-underlined
 * clickable span. Each link carries its own text as its id plus a running index, so
 * "<quc>Terms</quc> and <quc>Privacy</quc>" yields link 0 "Terms" and link 1 "Privacy". Clicks go
 * to the LinkClickListener, which is read at click time and can be set after parsing.
 */
package com.qihoo360.accounts.ui.base.helper;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import org.xml.sax.XMLReader;

/**
 * 处理html文本中的<quc></quc>标签，将其内容显示为可点击的链接
 */
public class LinkTagHandler implements Html.TagHandler {
    private int linkStart;
    private int linkEnd;
    /**
     * Counts links over this handler's whole life, so reusing it for another text continues the
     * numbering.
     */
    private int linkIndex = 0;
    private int linkColor = Color.parseColor("#29C386");
    private LinkClickListener listener;

    public interface LinkClickListener {
        void onLinkClick(View view, int linkIndex, String linkId);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("quc")) {
            if (opening) {
                linkStart = output.length();
            } else {
                markLink(tag, output, xmlReader);
            }
        }
    }

    /**
     * ForegroundColorSpans already made keep the old color, while LinkSpan reads this field each
     * time it draws.
     */
    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
    }

    private void markLink(String tag, Editable output, XMLReader xmlReader) {
        linkEnd = output.length();
        String linkId = output.subSequence(linkStart, linkEnd).toString();

        output.setSpan(new LinkSpan(linkIndex, linkId), linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        output.setSpan(new ForegroundColorSpan(linkColor), linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        linkIndex++;
    }
    public void setLinkListener(LinkClickListener listener) {
        this.listener = listener;
    }
    private class LinkSpan extends ClickableSpan {

        private int index;
        private String linkText;

        public LinkSpan(int index, String linkText) {
            this.index = index;
            this.linkText = linkText;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onLinkClick(widget, index, linkText);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(linkColor);
            ds.setUnderlineText(false);
        }

    }
}
