/*
 * Decides whether the device can attempt a carrier quick login: it needs a usable data path and a
 * SIM whose operator code is in the caller's list. simCheck first checks the active connection,
 * then compares the SIM operator against codes by exact string match. An exception while reading
 * the network state yields false, and Android versions before KitKat always get false.
 */
package com.qihoo.socialize.quick.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * SIM卡检查
 * <p/>
 * 1.数据链接是否打开
 * 2.SIM卡运营商是否符合给定的运营商列表
 */
public class QucSIMCheck {
    /**
     * Exact, case-sensitive match; an empty operator, or a null or empty list, gives false.
     */
    private static boolean isOperatorInCodes(String operator, String[] codes) {
        if (TextUtils.isEmpty(operator)) {
            return false;
        } else {
            if (codes == null || codes.length == 0) {
                return false;
            }
            for (String o : codes) {
                if (operator.equals(o)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the hidden mobile-data switch by reflection. If the method is missing or the call
     * fails, the result stays false.
     */
    private static boolean netIsOpen(ConnectivityManager connectivityManager) {
        boolean result = false;
        try {
            Method getMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);
            result = (Boolean) getMobileDataEnabledMethod.invoke(connectivityManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 检查SIM卡
     */
    public static boolean simCheck(Context context, String[] codes) {
        boolean network = false;
        // 4.4 之前不适用，不检查三大运营商
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        try {
            // 1、判断网络是否可用，关闭或者是数据流量
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // A null active network throws here and the catch turns it into false. On Wi-Fi the
            // mobile-data switch must be on, a mobile connection counts directly, and other types
            // leave network false.
            int type = info.getType();

            if (type == ConnectivityManager.TYPE_WIFI) {
                network = netIsOpen(connectivityManager);
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                network = true;
            }
        } catch (Exception ex) {
            network = false;
        }

        boolean emulator = false;
        if (network) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSimOperator gives the SIM's MCC+MNC digits, for example "12345". It must equal
            // one entry exactly, so "123456" would not match.
            String simOperator = tm.getSimOperator();
            emulator = isOperatorInCodes(simOperator, codes);
        }
        return emulator;
    }
}
