/*
 * Reports whether the app may post notifications, picking the check by API level and treating any
 * reflective failure as disabled.
 */
package com.qihoo360.accounts.ui.base.helper;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationUtils {

    public static boolean isNotificationEnabled(Context context) {
        // From KitKat up to, but not including, N, reflection calls AppOpsManager.checkOpNoThrow
        // for the OP_POST_NOTIFICATION op, and only MODE_ALLOWED counts as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                        String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // The field is static, so the object passed to get is ignored.
                int value = (int) opPostNotificationValue.get(Integer.class);
                return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                // On N and later, areNotificationsEnabled is also reached by reflection, and any
                // failure gives false.
                Method areNotificationEnabled = NotificationManager.class.getMethod("areNotificationsEnabled");
                return (boolean)areNotificationEnabled.invoke(notificationManager);
            } catch (Exception e) {
                return false;
            }

        }
        // Below KitKat no check is made, so notifications count as enabled.
        return true;
    }
}
