package com.qihoo360.accounts.ui.widget.platforms;

import com.qihoo360.accounts.ui.base.view.ThirdPartyAuthHandler;

/**
 * A login way the login pages offer (SMS, a carrier's one-tap login, WeChat ...): what a tap on it
 * does, and the name, colour and icons it is shown with.
 */
public interface LoginPlatform {
    ThirdPartyAuthHandler getProcessor();

    String getPlatformName();

    int getShowNameRes();

    int getMainShowNameRes();

    int getShowColorResId();

    int getIconRes();

    int getMainIconRes();

    int getPassiveMainIconRes();
}
