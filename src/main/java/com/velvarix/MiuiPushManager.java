/*
 * Connects MiPush to the push SDK's AbstractPushManager interface. The constructor resolves the
 * app id and key from PushClientConfig and falls back to manifest metadata with "MI_" removed.
 * register needs both values and then registers, reads the reg id and sets an alias. The silence
 * and on/off settings map to MiPush accept-time windows and to pause and resume. Static helpers
 * detect Xiaomi and Redmi devices and read the "com.xiaomi.xmsf" version code.
 */
package com.velvarix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.manufacturer.AbstractPushManager;
import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.qdas.QDasManager;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiuiPushManager implements AbstractPushManager {

    private static final String Xiaomi = "Xiaomi".toLowerCase();
    private static final String Redmi = "Redmi".toLowerCase();
    private static final String BRAND = Build.BRAND;

    private String miPushAppId = "";
    private String miPushAppKey = "";

    public MiuiPushManager(Context context) {
        try {
            // Example: metadata "MI_12345" becomes "12345", and replace removes every "MI_" in the
            // value, not only a leading one.
            if (TextUtils.isEmpty(miPushAppId = PushClientConfig.getMiuiAppId())) {
                miPushAppId = AndroidUtils.getMetaData(context, "MIPUSH_APPID");
                miPushAppId = miPushAppId.replace("MI_", "");
            }
            if (TextUtils.isEmpty(miPushAppKey = PushClientConfig.getMiuiAppKey())) {
                miPushAppKey = AndroidUtils.getMetaData(context, "MIPUSH_APPKEY");
                miPushAppKey = miPushAppKey.replace("MI_", "");
            }
        } catch (Throwable t) {
            // If resolution fails partway, a field may be left empty or null, and register then
            // returns without registering.
            QDasManager.onError(context, t, "error_xiaomi");
        }
    }

    @Override
    public void register(Context context) {
        // Both credentials are required, and without them registration is skipped with nothing
        // reported.
        if (TextUtils.isEmpty(miPushAppId) || TextUtils.isEmpty(miPushAppKey)) {
            return;
        }
        try {
            MiPushClient.registerPush(context, miPushAppId, miPushAppKey);
            // The reg id returned here is discarded.
            getToken(context);
            MiuiPushUtils.setAlias(context);
        } catch (Throwable t) {
            QDasManager.onError(context, t, "error_xiaomi");
        }
    }

    @Override
    public void unregister(Context context) {
        if (context == null) {
            return;
        }
        try {
            MiPushClient.unregisterPush(context);
        } catch (Throwable t) {
            QDasManager.onError(context, t, "error_xiaomi");
        }
    }

    @Override
    public void requestNotificationPermission() {
    }

    @Override
    public void setSilentTime(Context context, int hour, int time) {
        // A length of 0 means no silent period, so pushes are resumed instead of a window being
        // set.
        if (time == 0) {
            turnOnPush(context);
        } else {
            // Accept pushes only outside the silent period
            int startHour = (hour + time) % 24;
            int startMin = 0;
            int endHour = hour;
            int endMin = 0;
            MiPushClient.setAcceptTime(context, startHour, startMin, endHour, endMin, null);
        }
    }

    @Override
    public void turnOnPush(Context context) {
        MiPushClient.resumePush(context, miPushAppId);
    }

    @Override
    public void turnOffPush(Context context) {
        if (context != null) {
            MiPushClient.pausePush(context, miPushAppId);
        }
    }

    @Override
    public String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.xiaomi.xmsf", 0);
            if (null != packageInfo) {
                return packageInfo.versionName;
            }
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_xiaomi");
        }
        return "";
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.xiaomi.xmsf", 0);
            if (null != packageInfo) {
                return packageInfo.versionCode;
            }
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_xiaomi");
        }
        return 0;
    }

    @Override
    public String getToken(Context context) {
        // A null context gives null, not the "" returned by other failure paths.
        return (context == null) ? null : MiPushClient.getRegId(context);
    }

    public static boolean isMiUiDevice() {
        return (TextUtils.equals(Xiaomi, BRAND.toLowerCase()) || TextUtils.equals(Redmi, BRAND.toLowerCase()));
    }

    public static boolean checkMiUiDevice(Context context) {
        try {
            // A failed lookup makes getVersionCode return 0, which fails the threshold of 105 and
            // gives false.
            if (isMiUiDevice() && getVersionCode(context) >= 105) {
                return true;
            }
        } catch (Throwable t) {
            QDasManager.onError(context, t, "error_xiaomi");
        }
        return false;
    }

    private static final String TAG = "MiuiPushManager";
}
