/*
 * Runs a one-second countdown on a TextView, showing remaining seconds through a format string
 * while the view is disabled and recoloured, then restoring it; it also wraps registering an SMS
 * content observer. The single static timer is shared by all callers, so starting a countdown
 * cancels any running one and cancelCountdown ends whichever is active. unregisterSmsObserver
 * takes the object registerSmsObserver returned.
 */
package com.qihoo360.accounts.ui.base.helper;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import app.qos.common.util.StringDecoder;

public class CountdownHelper {
    private static CountDownTimer countDownTimer;

    /**
     * 注册内容监听器，失败时返回null
     */
    public static SmsCodeObserver registerSmsObserver(Context context, SmsCodeObserver.SmsCodeListener listener) {
        try {
            SmsCodeObserver codeObserver = new SmsCodeObserver(context, listener);
            // Listens on the URI produced by StringDecoder with descendant notifications on; any
            // exception while building or registering yields null.
            context.getContentResolver().registerContentObserver(Uri.parse(StringDecoder.decode("dmRKe0FbcmpjLEZYSEEyeGNvbnRlbnQ6Ly9zbXMvdEU0Xm9LczlBWTNWeXEjaQ==")), true, codeObserver);
            return codeObserver;
        }catch(Exception e) {
            return null;
        }
    }

    /**
     * 反注册内容监听器
     */
    public static void unregisterSmsObserver(Context context, SmsCodeObserver codeObserver) {
        // Accepts null, so a failed registerSmsObserver result can be passed straight in.
        if(codeObserver!=null) {
            context.getContentResolver().unregisterContentObserver(codeObserver);
        }
    }

    public static void startCountdown(final TextView textView,
                                      long millisInFuture,
                                      final String formatText,
                                      final String finishText,
                                      final String colorString){
        textView.setClickable(false);
        textView.setEnabled(false);
        // The original color is captured before colorString is applied so onFinish can put it
        // back.
        final int color = textView.getCurrentTextColor();
        ResourceUtils.applyTextColor(textView.getContext(), textView, colorString);

        // Cancelling does not run the old timer's onFinish, so its view is not restored here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Remaining seconds are truncated, e.g. 119500 ms shows "119"; the value is passed
                // as a String, so formatText needs a %s placeholder.
                textView.setText(String.format(formatText, String.valueOf(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                textView.setClickable(true);
                textView.setEnabled(true);
                textView.setText(finishText);
                textView.setTextColor(color);
            }
        }.start();
    }
    public static void startDefaultCountdown(TextView view,
                                             String formatText,
                                             String finishText,
                                             String colorString) {
        // 默认倒计时2分钟
        startCountdown(view,  120*1000, formatText, finishText, colorString);
    }
    /**
     * 取消倒计时
     */
    public static void cancelCountdown() {
        // 取消之前的倒计时
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Called by hand because cancel skips onFinish; this re-enables the view and restores
            // its text and color before the timer is dropped.
            countDownTimer.onFinish();
            countDownTimer = null;
        }
    }

}
