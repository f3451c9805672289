/*
 * Builds a device id by hashing the IMEI, Android ID and serial number with MD5, and fetches an
 * oaid by binding to a service inside the app's own package. Values are cached in static fields
 * once found, and the device id is also stored in default shared preferences, so it survives
 * restarts. getOaid blocks its caller for up to 3000 ms while it waits for the bound service.
 * privacyProtected, set from outside, keeps the IMEI out of the hash.
 */
package com.norbelix.mobile.lbs.appfactory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.norbelix.mobile.lbs.location.support.OaidConnection;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class DeviceUtils {

    /**
     * getImei checks this only after its cache, so setting it after an IMEI has been read changes
     * nothing.
     */
    public static boolean privacyProtected = false;

    /**
     * android.os.SystemProperties is not in the public SDK, so its get(key, default) is reached
     * through reflection; any failure is logged and an empty string returned.
     */
    private static String getSerialNo() {
        String serial = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            if (c != null) {
                Method get = c.getMethod("get", String.class, String.class);
                if (get != null) {
                    serial = (String) get.invoke(c, "ro.serialno", "");
                }
            }
        } catch (Exception e) {
            Log.e("DeviceUtils", e.getMessage());
        }
        if (serial == null) {
            return "";
        }
        return serial;
    }

    private static String imei = "";
    private static String verifyId = "";
    private static String oaid = "";
    /**
     * Set only when getOaid gets a non-empty value; from then on setOaid is ignored.
     */
    private static boolean oaidFetched = false;
    /**
     * When false, getOaid returns the cached value or an empty string and never binds the service.
     */
    static boolean oaidEnabled = true;

    @SuppressLint("NewApi")
    public static String getVerifyId(Context context) {

        // Lookup order is memory, then the preference key verify_Id, then a fresh hash, so a
        // stored id stays fixed even if the IMEI or privacy flag change later.
        if (!TextUtils.isEmpty(verifyId)) {
            return verifyId;
        }

        if (context == null) {
            return "";
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String id = settings.getString("verify_Id", "");
        if (!TextUtils.isEmpty(id)) {
            verifyId = id;
            return verifyId;
        }

        if (context != null) {
            // Example: with privacy on, Android ID abc and an empty serial, the input is just abc
            // and the result is its 32-character lowercase hex MD5.
            verifyId = md5(getImei(context) + getAndroidId(context) + getSerialNo());
        } else {
            verifyId = "";
        }

        // apply writes asynchronously and exists from API 9; older releases use the blocking
        // commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            settings.edit().putString("verify_Id", verifyId).apply();
        } else {
            settings.edit().putString("verify_Id", verifyId).commit();
        }



        return verifyId;
    }

    /**
     * A value set here fills the cache that getOaid returns first, so a non-empty value stops it
     * from binding.
     */
    public static void setOaid(String val){
        if(oaidFetched){
            return;
        }        oaid = val;
    }
    public static String getOaid(Context context) {
		
		if (oaid != null && oaid.length() > 0) {
            return oaid;
        }

        if (context == null) {
            return "";
        }

        if(!oaidEnabled) {
            return "";
        }

        String pkgName = context.getPackageName();

        // One-element array so the connection's callback can hand back the result; it stays empty
        // if the service never answers.
        final String[] o = {""};

        final CountDownLatch latch = new CountDownLatch(1);

        OaidConnection connection = new OaidConnection(pkgName, o, latch);
        try {
            Intent intent = new Intent("com.qihoo360.qos.QosService");
            intent.setPackage(pkgName);
            boolean isConnect = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if(isConnect) {
                // The await result is not checked, so after a timeout o[0] is read as it stands,
                // usually still empty.
                latch.await(3000, TimeUnit.MILLISECONDS);
            } else {
                return "";
            }
        } catch (InterruptedException e){
            Log.e("DeviceUtils1", "oaid await error " + pkgName + ":" + e.getMessage());
        }
        finally {
            context.unbindService(connection);
        }
        oaid = o[0];
        // An empty result leaves oaidFetched false and oaid empty, so the next call binds again.
        oaidFetched = !TextUtils.isEmpty(oaid);


        return oaid;
    }

    private static String md5(String string) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(string.getBytes());
            byte[] messageDigest = instance.digest();
            StringBuffer hexString = new StringBuffer("");
            for (byte aMessageDigest : messageDigest) {
                // Bytes are signed, so adding 256 maps -1 to 255; values below 16 get a leading
                // zero, e.g. 10 becomes 0a.
                int i = aMessageDigest;
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(i));
            }
            return hexString.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static String getImei(Context context) {
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }

        if (context == null || privacyProtected) {
            return "";
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // getDeviceId can throw when the phone-state permission is missing; the error is
            // logged and an empty string returned without caching.
            try {
                imei = telephonyManager.getDeviceId();
                return imei;
            } catch (Exception e) {
                Log.e("DeviceUtils1", e.getMessage());
                return "";
            }
        }

        return "";
    }

    private static String getAndroidId(Context context) {
        try {
            return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            return "";
        }
    }


}
