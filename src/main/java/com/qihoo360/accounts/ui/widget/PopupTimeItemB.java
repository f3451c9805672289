/*
 * Code-input variant that, each time its countdown restarts, stores the current time as the shared
 * tracker's end time. It then starts the default countdown on the inherited send views, passing
 * the resource name of a popup text colour.
 */
package com.qihoo360.accounts.ui.widget;

import android.view.View;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.helper.CountdownHelper;
import com.qihoo360.accounts.ui.base.helper.TimeTracker;

public class PopupTimeItemB extends SmsCodeInput {

    public PopupTimeItemB(BasePage host, View rootView, CaptchaInput captchaInput) {
        super(host, rootView, captchaInput);
    }

    @Override
    public void resetCountdown() {
        super.resetCountdown();

        // Only endTime is written here; startTime keeps whatever value another writer left in the
        // shared tracker.
        TimeTracker.getInstance().endTime = System.currentTimeMillis();

        CountdownHelper.startDefaultCountdown(sendView, sendTimeHint, sendText,
                sendView.getResources().getResourceName(R.color.qihoo_accounts_popup_item_text_color));
    }
}
