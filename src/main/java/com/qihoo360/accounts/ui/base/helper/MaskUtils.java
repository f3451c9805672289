/*
 * Masks phone numbers and email addresses for display, keeping a few characters at each end.
 */
package com.qihoo360.accounts.ui.base.helper;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MaskUtils {
    /**
     * Null or empty gives ""; anything other than an optional + followed by digits comes back
     * unchanged. Eleven digits, or +86 and eleven digits, keep the first and last three:
     * "13812345678" becomes "138*****678".
     */
    public static String maskPhone(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }
        Pattern p = Pattern.compile("^[\\+]?[0-9]*$");
        Matcher matcher = p.matcher(phoneNumber);
        if(!matcher.matches()) {
            return phoneNumber;
        }
        if (phoneNumber.startsWith("+")) {
            p = Pattern.compile("^\\+86[0-9]{11}$");
        } else {
            p = Pattern.compile("^[0-9]{11}$");
        }
        matcher = p.matcher(phoneNumber);
        if (matcher.matches()) {
            StringBuilder result = new StringBuilder();
            if (phoneNumber.startsWith("+")) {
                result.append("+86");
                phoneNumber = phoneNumber.substring(3);
            }
            result.append(phoneNumber.substring(0, 3));
            result.append("*****");
            result.append(phoneNumber.substring(phoneNumber.length() - 3));
            return result.toString();
        } else {
            // Other numbers lose their first character, get a leading +, and keep their first and
            // last thirds with start+1 stars between: "+12345678" gives avg 2 and start 4, so
            // "+12*****78".
            phoneNumber = phoneNumber.substring(1);

            int avg = phoneNumber.length() / 3;
            int end = phoneNumber.length() - avg;
            int start = phoneNumber.length() - avg * 2;

            StringBuilder result = new StringBuilder();
            result.append("+");
            result.append(phoneNumber.substring(0, avg));
            for (int i = 0; i <= start; i++) {
                result.append("*");
            }
            result.append(phoneNumber.substring(end));
            return result.toString();
        }
    }

    public static String maskEmail(String email) {
        return email.replaceAll("(\\w)[^@]*(\\w)(.*)", "$1***$2$3");
    }
}
