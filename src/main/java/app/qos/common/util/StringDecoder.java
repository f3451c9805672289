package app.qos.common.util;

/**
 * Stands where the SDK's decoder of its hidden strings (content URIs) is called. This build does
 * not decode them: the text is handed on as it is, so the lookups it names find nothing.
 */
public class StringDecoder {

    public static String decode(String text) {
        return text;
    }
}
