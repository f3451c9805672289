package account.sdk.core.util.text;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks typed account names. Each check returns 0 when the text passes, 1 when it is empty, 2
 * when it holds only blanks, 3 when it is not of the kind asked for.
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

    private static int checkBlank(String text) {
        return TextUtils.isEmpty(text) ? 1 : text.trim().isEmpty() ? 2 : 0;
    }
}
