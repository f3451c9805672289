/*
 * Turns each quc element in text parsed by Html.fromHtml into a clickable, colored range.
 * handleTag records where an opening tag starts. On the closing tag it marks the text between with
 * a ProtocolSpan and a ForegroundColorSpan. Each ProtocolSpan carries its order number, and a
 * click forwards that number to the listener given to setSpanClickListener.
 */
package com.qihoo.socialize.quick.base;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import org.xml.sax.XMLReader;

/**
 * 解析Html标签
 */
public class QuickHtmlTagHandler implements Html.TagHandler {

    private static final String TAG_QUA_PROTOCOL = "quc";

    /**
     * Counts closed quc tags over the handler's lifetime and is never reset. Reusing one instance
     * for a second string continues the numbering where the first stopped.
     */
    private int mTagIndex = 0;

    private int mStartIndex;
    private int mEndIndex;

    /**
     * Read when a tag closes, so setColor affects only spans created afterwards.
     */
    private int color = Color.BLUE;


    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase(TAG_QUA_PROTOCOL)) {
            if (opening) {
                mStartIndex = output.length();
            } else {
                endQucTag(tag, output, xmlReader);
            }
        }
    }

    /**
     * 立即结束协议标签时的处理
     *
     * @param tag
     * @param output
     * @param xmlReader
     */
    private void endQucTag(String tag, Editable output, XMLReader xmlReader) {
        mEndIndex = output.length();
        // Example: "<quc>A</quc> and <quc>B</quc>" gives A index 0 and B index 1.
        output.setSpan(new ProtocolSpan(mTagIndex++), mStartIndex,
                mEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        output.setSpan(new ForegroundColorSpan(color),
                mStartIndex, mEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 设置ClickableSpan 监听
     *
     * @param listener
     */
    public void setSpanClickListener(SpanClickListener listener) {
        mSpanClickListener = listener;
    }

    public interface SpanClickListener {
        void onClick(View widget, int index);
    }

    private SpanClickListener mSpanClickListener;

    private class ProtocolSpan extends ClickableSpan {
        private int index;

        public ProtocolSpan(int i) {
            index = i;
        }

        @Override
        public void onClick(View widget) {
            // Clicks are ignored while no listener is set. The listener is read at click time, so
            // it can be set after parsing.
            if (mSpanClickListener != null) {
                mSpanClickListener.onClick(widget, index);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false); //去掉下划线
        }
    }

    public void setColor(int color) {
        this.color = color;
    }
}
