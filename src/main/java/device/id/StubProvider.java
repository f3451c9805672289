/*
 * No-op key/value store: fetchValue always returns null, and storeValue discards its arguments.
 */
package device.id;

import android.content.Context;

class StubProvider {

    public static String fetchValue(Context context, String key) {
        return null;
    }

    public static void storeValue(Context context, String key, String valueI) {
    }

}
