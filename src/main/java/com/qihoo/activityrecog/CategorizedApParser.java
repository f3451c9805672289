package com.qihoo.activityrecog;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Reads the categorised access points of a recognition result: one entry per array element.
 */
final class CategorizedApParser {
    static ArrayList parse(JSONArray array) {
        ArrayList aps = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            aps.add(array.opt(i));
        }
        return aps;
    }
}
