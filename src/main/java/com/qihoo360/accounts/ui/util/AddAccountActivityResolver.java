/*
 * Chooses the Activity class that opens the add-account flow. An SSO activity is looked up by
 * class name at runtime, with one class for full-screen and one for the normal layout. When that
 * lookup fails, the bundled activity for the same layout is returned, so the result is never null.
 */
package com.qihoo360.accounts.ui.util;

import android.app.Activity;

import com.qihoo360.accounts.ui.activity.AddAccountActivity;
import com.qihoo360.accounts.ui.activity.FullScreenAddAccountActivity;

public class AddAccountActivityResolver {
    public static Class<? extends Activity> getAddAccountActivity(boolean fullscreen) {
        if (fullscreen) {
            Class<? extends Activity> result = null;
            try {
                // Class.forName throws when the class is not in the app. The exception is printed
                // and swallowed, which leaves result null so the fallback below is used.
                result = (Class<? extends Activity>) Class.forName("com.qihoo360.accounts.sso.FullScreenSsoAddAccountActivity");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == null) {
                return getDefaultAddAccountActivity(true);
            }
            return result;
        } else {
            Class<? extends Activity> result = null;
            try {
                result = (Class<? extends Activity>) Class.forName("com.qihoo360.accounts.sso.SsoAddAccountActivity");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == null) {
                return getDefaultAddAccountActivity(false);
            }
            return result;
        }
    }

    public static Class<? extends Activity> getDefaultAddAccountActivity(boolean fullscreen) {
        if (fullscreen) {
            return FullScreenAddAccountActivity.class;
        }
        return AddAccountActivity.class;
    }
}
