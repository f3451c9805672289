package account.sdk.core.util.text;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks typed account names and new passwords. Each check returns 0 when the text passes, 1
 * when it is empty, 2 when it holds only blanks, 3 when it is not of the kind asked for.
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
     * Checks a new password: 0 when it passes, else 1 empty, 2 blank, 3 shorter than 6, 4 longer
     * than 20, 5 Chinese characters, 6 one character repeated, 7 a run of consecutive characters.
     */
    public static int getAccountType(String pwd) {
        int blank = checkBlank(pwd);
        if (blank != 0 || pwd.length() < 6 || pwd.length() > 20) {
            return blank != 0 ? blank : pwd.length() < 6 ? 3 : 4;
        }
        if (pwd.matches(".*[\\u4e00-\\u9fa5].*")) {
            return 5;
        }
        boolean same = true, up = true, down = true;
        for (int i = 1; i < pwd.length(); i++) {
            int step = pwd.charAt(i) - pwd.charAt(i - 1);
            same &= step == 0;
            up &= step == 1;
            down &= step == -1;
        }
        return same ? 6 : up || down ? 7 : 0;
    }

    private static int checkBlank(String text) {
        return TextUtils.isEmpty(text) ? 1 : text.trim().isEmpty() ? 2 : 0;
    }
}
