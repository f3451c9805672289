package com.norbelix.mobile.lbs.flutter.search;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Convert {
    static boolean toBoolean(Object val) {
        return (Boolean) val;
    }

    static Map<?,?> toMap(Object val) { return (Map<?,?>)val; }

    /** The map with each key and value as text, the form the search sends its parameters in. */
    static Map<String, String> toStringMap(Object val) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : toMap(val).entrySet()) {
            // String.valueOf turns a null key or value into the text "null", and keys that end up
            // as the same text overwrite one another.
            map.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        return map;
    }

    static List<?> toList(Object val) { return (List<?>) val; }

    static String toString(Object val) {
        return (String) val;
    }

    static int toInt(Object val) {
        // Any Number is accepted, so a Double such as 2.7 is truncated to 2.
        return ((Number) val).intValue();
    }

    static float toFloat(Object val) {
        return ((Number) val).floatValue();
    }

    static double toDouble(Object val) {
        return ((Number) val).doubleValue();
    }
}
