package com.qihoo360.accounts.ui.base.view;

/**
 * 界面接口的标识性接口，用于标识一个类可以做View.
 */
public interface ViewMarker {
}
