package app.qos.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a trace line for the log file, whose entries are separated by ',': Base64 without line
 * breaks holds none. The key does not change the encoding.
 */
public class StringEncoder {

    public static String encode(String text, String key) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
