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
     * 0 for a usable password; 1 empty, 2 only blanks, 3 shorter than 6 characters, 4 longer than
     * 20, 5 with Chinese characters, 6 one character repeated, 7 a run of consecutive characters.
     */
    public static int getAccountType(String password) {
        int blank = checkBlank(password);
        if (blank != 0) {
            return blank;
        } else if (password.length() < 6 || password.length() > 20) {
            return password.length() < 6 ? 3 : 4;
        } else if (password.matches(".*[\\u4e00-\\u9fa5].*")) {
            return 5;
        }
        boolean same = true, run = true;
        for (int i = 1; i < password.length(); i++) {
            same &= password.charAt(i) == password.charAt(0);
            run &= password.charAt(i) - password.charAt(i - 1) == 1;
        }
        return same ? 6 : run ? 7 : 0;
    }

    private static int checkBlank(String text) {
        return TextUtils.isEmpty(text) ? 1 : text.trim().isEmpty() ? 2 : 0;
    }
}
