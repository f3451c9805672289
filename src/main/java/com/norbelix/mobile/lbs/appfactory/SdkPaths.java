package com.norbelix.mobile.lbs.appfactory;

import android.content.Context;

import java.io.File;

/**
 * Where the SDK loads its native libraries from and keeps the map resources and custom styles.
 */
final class SdkPaths {
    /** Empty: the libraries come from the app's own library path. */
    static String getLibPath() {
        return "";
    }

    static String getResPath(Context context) {
        return dir(context, "mapres");
    }

    static String getCustPath(Context context) {
        return dir(context, "mapcust");
    }

    private static String dir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
