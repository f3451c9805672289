/*
 * Watches for content changes and, after each one, tries to take a six-digit code from a matching
 * message and hand it to SmsCodeListener. onChange only schedules readSmsCode on a Handler.
 * readSmsCode queries the URI returned by StringDecoder.decode and runs the pattern over the
 * newest body. On a hit it calls fillSmsCode and unregisters this observer from the
 * ContentResolver; registering it in the first place is up to the caller.
 */
package com.qihoo360.accounts.ui.base.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.qos.common.util.StringDecoder;

public class SmsCodeObserver extends ContentObserver {

    /**
     * Finds the first run of six digits, so a body holding 12345678 yields 123456.
     */
    private final Pattern smsCodePattern = Pattern.compile("(\\d{6})");

    private ContentResolver contentResolver;
    private SmsCodeListener listener;
    private Handler handler;

    public SmsCodeObserver(Context context, SmsCodeListener listener) {
        // Both Handlers bind to the constructing thread's Looper, so the constructor must run on a
        // thread that has one, such as the main thread.
        super(new Handler());
        contentResolver = context.getContentResolver();
        this.listener = listener;
        handler = new Handler();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Each change schedules its own read 2000 ms later; delivering a code drops the reads
        // still pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readSmsCode();
            }
        }, 2000);
    }

    // Looks up the newest unread verification message and hands its six-digit code to the listener
    private void readSmsCode() {
        Cursor cursor = null;
        try {
            // The body must contain one of the two bracketed tags as well as the keyword, and read
            // must be 0. If the query throws, cursor stays null and the read ends without any
            // callback.
            cursor = contentResolver.query(Uri.parse(StringDecoder.decode
                    ("MXFhenhzdzI0cmZ2Y2RlM2NvbnRlbnQ6Ly9zbXMvaW5ib3g5aWpubWtvMDV0Z2J2ZnI0")),
                    new String[] { "body", "read", "date"},
                    "( body like ? or body like ? ) and body like ? and read=? ",
                    new String[] { "%[360]%", "%【360】%", "%验证码%", "0" }, "date desc");
        } catch (Exception e) {
        }
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.moveToFirst()) {
                String msgBody = cursor.getString(cursor.getColumnIndex("body"));
                Matcher matcher = smsCodePattern.matcher(msgBody);
                if (matcher.find()) {
                    String smsCode = matcher.group();
                    if (smsCode != null) {
                        if (listener != null) {
                            listener.fillSmsCode(smsCode);
                        }
                        // The observer stops listening only after a code has been delivered; a
                        // message without a six-digit run leaves it registered for the next
                        // change.
                        contentResolver.unregisterContentObserver(this);
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public interface SmsCodeListener {
        void fillSmsCode(String smsCode);
    }
}
