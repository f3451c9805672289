package com.qihoo360.accounts.userinfo.settings.widget.wheelview.interfaces;

/**
 * An item that gives a wheel its own text.
 */
public interface WheelItem {
    String getText();
}
