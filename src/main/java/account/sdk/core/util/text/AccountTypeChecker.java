package account.sdk.core.util.text;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks typed account names. Each check returns 0 when the text passes, 1 when it is empty, 2
 * when it holds only blanks, 3 when it is not of the kind asked for; getAccountType checks a
 * password.
 */
public class AccountTypeChecker {

    public static int checkPhone(String phone, String pattern) {
        int blank = checkBlank(phone);
        return blank != 0 ? blank : phone.matches(pattern) ? 0 : 3;
    }

    public static int checkEmail(String email) {
        int blank = checkBlank(email);
        return blank != 0 ? blank : Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches() ? 0 : 3;
    }

    /**
     * Checks a new password: 0 when it passes, 1 empty, 2 only blanks, 3 shorter than 6 characters,
     * 4 longer than 20, 5 holding Chinese characters, 6 one character repeated, 7 a run of
     * consecutive characters (such as "123456" or "abcdef"), 8 digits only.
     */
    public static int getAccountType(String pwd) {
        int blank = checkBlank(pwd);
        if (blank != 0) {
            return blank;
        } else if (pwd.length() < 6) {
            return 3;
        } else if (pwd.length() > 20) {
            return 4;
        } else if (pwd.matches(".*[\\u4e00-\\u9fa5].*")) {
            return 5;
        } else if (pwd.matches("(.)\\1*")) {
            return 6;
        }
        int step = 1;
        while (step < pwd.length() && pwd.charAt(step) - pwd.charAt(step - 1) == 1) {
            step++;
        }
        return step == pwd.length() ? 7 : pwd.matches("\\d+") ? 8 : 0;
    }

    private static int checkBlank(String text) {
        return TextUtils.isEmpty(text) ? 1 : text.trim().isEmpty() ? 2 : 0;
    }
}
