/*
 * Connects HMS push to the push SDK's AbstractPushManager interface. register only turns on HMS
 * auto-init, and getToken reads the app id from the AGConnect config and asks HmsInstanceId for a
 * token with scope "HCM". The static helpers read the device brand, the version code of the
 * "com.huawei.hwid" package and the EMUI API level, and checkHWDevice combines all three into one
 * support check. Every lookup catches Throwable, reports it to QDasManager under "error_huawei"
 * and falls back to "", 0 or false.
 */
package com.beltavik;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.push.HmsMessaging;
import com.qihoo.manufacturer.AbstractPushManager;
import com.qihoo.pushsdk.utils.AppContext;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.qdas.QDasManager;

import java.lang.reflect.Method;

public class BeltaVikManager implements AbstractPushManager, HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {

    private static final String TAG = BeltaVikManager.class.getSimpleName();
    private static final String BRAND = Build.BRAND;

    public BeltaVikManager(Context context) {
    }

    @Override
    public void register(Context context) {
        // With auto-init on, tokens reach BeltaVikService.onNewToken rather than a return value
        // here.
        HmsMessaging.getInstance(context).setAutoInitEnabled(true);
    }

    @Override
    public void unregister(Context context) {
    }

    @Override
    public void turnOnPush(Context context) {
    }

    @Override
    public void turnOffPush(Context context) {
    }

    @Override
    public void setSilentTime(Context context, int h1, int h2) {
    }

    @Override
    public void requestNotificationPermission() {

    }

    @Override
    public void onConnected() {
        LogUtils.d(TAG, "hms push connected");
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogUtils.d(TAG, "hms connect failed");
    }

    @Override
    public String getVersionName(Context context) {
        try {
            // When the package is not installed, getPackageInfo throws, and the catch turns that
            // into a return of "".
            PackageInfo hms = context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
            if (null != hms) {
                LogUtils.d(TAG, "hms versionCode is " + hms.versionCode);
                return hms.versionName;
            }
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_huawei");
        }
        return "";
    }

    /**
     * Returns 0 when the package is absent or the lookup fails, and checkHWDevice then fails its
     * version test.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo hms = context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
            if (null != hms) {
                LogUtils.d(TAG, "hms versionCode is " + hms.versionCode);
                return hms.versionCode;
            }
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_huawei");
        }
        return 0;
    }

    public static int getApiLevel() {
        try {
            // Reads the EMUI API level system property via reflection
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getDeclaredMethod("get", String.class);
            // The target is a static method, so the clz receiver passed to invoke is ignored.
            String hwEmuiApiLevelStr = (String) method.invoke(clz, "ro.build.hw_emui_api_level");
            // A property value that is not a decimal integer makes parseInt throw; the catch then
            // reports it and the method returns 0.
            return Integer.parseInt(hwEmuiApiLevelStr);
        } catch (Throwable throwable) {
            QDasManager.onError(AppContext.getContext(), throwable, "error_huawei");
        }
        return 0;
    }

    @Override
    public String getToken(Context context) {
        try {
            // The app id comes from the AGConnect services config under the key "client/app_id".
            // Any failure in the lookup or the token request returns "".
            String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
            return HmsInstanceId.getInstance(context).getToken(appId, "HCM");
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_huawei");
        }
        return "";
    }

    public static boolean isHwDevice() {
        // Both sides are lowercased, so brands such as "HUAWEI" or "Honor" match as well.
        if (TextUtils.equals(HUAWEI, BRAND.toLowerCase()) || TextUtils.equals(HONOR, BRAND.toLowerCase())) {
            LogUtils.d(TAG, "hms isHwDevice is true");
            return true;
        }
        LogUtils.d(TAG, "hms isHwDevice is false");
        return false;
    }

    public static boolean checkHWDevice(Context context) {
        // The conditions short-circuit, so the package lookup and reflection run only on matching
        // brands. Example: version code 20401300 passes while 20401299 fails, and the API level
        // must be at least 10.
        return isHwDevice() && getVersionCode(context) >= 20401300 && getApiLevel() > 9;
    }

    /**
     * These static finals are set when the class initializes, before any static method such as
     * isHwDevice can run, so declaring them last is harmless.
     */
    public static final String HUAWEI = "Huawei".toLowerCase();
    public static final String HONOR = "honor".toLowerCase();
}
