package sdk.crash.report.common;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client info of an app key, sent as a session's "client" record and as the header of its
 * packages: app, device and SDK, plus the values put for the key (the channel "ch" ...).
 */
public final class ClientInfo {

    public static JSONObject build(Context context, String appKey) throws JSONException {
        return new JSONObject(SharedPrefs.getString(context, "client_" + appKey, "{}")).put("k", appKey)
                .put("m2", Logger.getDeviceKey(context)).put("av", Logger.getAppVersion(context))
                .put("sv", SdkEnv.getSdkVersion()).put("os", "android").put("ov", Build.VERSION.RELEASE)
                .put("md", Build.MODEL).put("pkg", context.getPackageName());
    }

    public static void put(Context context, String appKey, String key, String value) throws JSONException {
        JSONObject values = new JSONObject(SharedPrefs.getString(context, "client_" + appKey, "{}"));
        SharedPrefs.putString(context, "client_" + appKey, values.put(key, value).toString());
    }
}
