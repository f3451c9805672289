/*
 * Thin wrappers over Android SharedPreferences. The methods without "In" use a fixed preference
 * file name and delegate to the "In" variants, which take the file name explicitly. Writes pick a
 * typed setter from the value's runtime class and commit synchronously, while reads return only
 * strings. Exceptions are printed and swallowed, so a failed read yields the default.
 */
package device.id;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

class SharedPrefs {

    public static void putValue(Context context, String key, Object value) {
        putValueIn("QH_DeviceSDK", context, key, value);
    }

    @SuppressLint("InlinedApi")
    private static SharedPreferences getPrefs(Context context, String preferenceName) {
        // From API 11 the file is opened in multi-process mode, so writes from other processes are
        // picked up on reload. Earlier versions use private mode.
        if (Build.VERSION.SDK_INT >= 11) {
            return context.getApplicationContext().getSharedPreferences(preferenceName, Context.MODE_MULTI_PROCESS);
        } else {
            return context.getApplicationContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        }
    }

    public static void putValueIn(String preferenceName, Context context, String key, Object value) {
        try {
            SharedPreferences preferences = getPrefs(context, preferenceName);
            SharedPreferences.Editor editor = preferences.edit();
            // Putting a null string removes the key.
            if (value == null) {
                editor.putString(key, null);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                editor.putString(key, value.toString());
            }
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getValue(Context context, String key, String defaultValue) {
        return getValueIn("QH_DeviceSDK", context, key, defaultValue);
    }

    /**
     * If the key was stored by putValueIn as a non-String type, getString throws
     * ClassCastException, which is caught below so defaultValue is returned.
     */
    public static String getValueIn(String preferenceName, Context context, String key, String defaultValue) {
        try {
            SharedPreferences preferences = getPrefs(context, preferenceName);
            return preferences.getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

}
