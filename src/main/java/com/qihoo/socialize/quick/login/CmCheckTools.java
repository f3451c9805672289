/*
 * Static checks that decide whether carrier one-tap login can be offered, and that fetch the
 * masked phone number for it. isCanUseByUnPreLogin first asks the cloud config for the CMLogin
 * type. doCmNetworkType then requires operatortype 1 in the network JSON, and doCmPre requests the
 * pre-login result and reads the masked number from it. Each branch ends in one onCmResult call,
 * which skips a null listener. Failures are also reported to TraceReporter.
 */
package com.qihoo.socialize.quick.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.socialize.quick.base.QucQuickCloudCheck;
import com.qihoo.socialize.quick.base.QucSIMCheck;
import com.qihoo.socialize.quick.base.QuickReportInfo;
import app.qos.TraceReporter;
import app.account.request.ReportSender;

import d.a.a.a.c.a_2;
import d.a.a.a.c.b_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public class CmCheckTools {

    /**
     * Only operatortype 1 continues to the pre-login step. A null JSON, a missing field (read as
     * 0) or any other type reports failure with an empty number, and the report records which of
     * these cases happened.
     */
    public static void doCmNetworkType(final Context context, final String app_id, final String app_key, final CmCheckListener checkListener) {
        final JSONObject json = a_2.b(context.getApplicationContext()).a(context);
        if (json == null || 1 != json.optInt("operatortype")) {
            onCmResult(checkListener, false, "", "operatortype != 1 || networkType is null");
            Map<String, String> report = new HashMap<>();
            if (json == null) {
                report.put("error", "getNetworkType networkType is null");
            } else {
                report.put("error", "getNetworkType operatortype = " + json.optInt("operatortype"));
            }
            TraceReporter.getInstance().reportWithExtras("one_cm_preGetNumberFail_jk", report);
        } else {
            doCmPre(context, app_id, app_key, checkListener);
        }
    }

    /**
     * 预登录环节，获取脱敏手机号
     */
    private static void doCmPre(final Context context, String app_id, String app_key, final CmCheckListener checkListener) {
        // Handling is posted to the main looper, so the listener runs on the main thread whichever
        // thread delivers the callback.
        b_2 callback = new b_2() {
            @Override
            public void onGetTokenComplete(final JSONObject jsonObj) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String errorCode = jsonObj.optString("resultCode");
                        // Result code 103000 is the only success, and its securityphone field is
                        // passed on as the number. Any other code X reaches the listener as "[X]",
                        // and a failure log and a trace report are also sent.
                        if ("103000".equals(errorCode)) {
                            String msisdn = jsonObj.optString("securityphone");
                            onCmResult(checkListener, true, msisdn, "");
                        } else {
                            onCmResult(checkListener, false, "", "[" + jsonObj.optString("resultCode") + "]");
                            ReportSender.sendLog(context, "cm_login", new QuickReportInfo(jsonObj));
                            Map<String, String> report = new HashMap<>();
                            report.put("error", "PreLogin getPhoneInfo return code = " + errorCode);
                            TraceReporter.getInstance().reportWithExtras("one_cm_preGetNumberFail_jk", report);
                        }
                    }
                });
            }

        };
        a_2 mAuthHelper = a_2.b(context.getApplicationContext());
        mAuthHelper.a(app_id, app_key, callback);
    }

    /**
     * Maps operatortype 1, 2 and 3 to short carrier labels. A null JSON, any other type or any
     * exception gives an empty string.
     */
    public static String getMobileNetworkType(final Context context) {
        String networkType = "";
        try {
            JSONObject json = a_2.b(context.getApplicationContext()).a(context);
            if (json != null) {
                int operatortype = json.optInt("operatortype");
                if (operatortype == 1) {
                    networkType = "CMCC";
                } else if (operatortype == 2) {
                    networkType = "CUCC";
                } else if (operatortype == 3) {
                    networkType = "CTCC";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkType;
    }

    /**
     * 未预登陆可以判断联网方式，确定是否能拉取一键登陆
     */
    public static void isCanUseByUnPreLogin(final Context context, final String app_id, final String app_key, final CmCheckListener checkListener) {
        // Only a shown type set that contains CMLogin goes on to the network check; a cloud hide
        // or a cloud error ends as failure. An error message gets its step appended in brackets,
        // so timeout at step 2 becomes timeout[2].
        QucQuickCloudCheck.cloudCheck(context, new QucQuickCloudCheck.CloudCheckListener() {
            @Override
            public void onCloudShow(HashSet<QucQuickCloudCheck.Type> typeSet) {
                if (typeSet.contains(QucQuickCloudCheck.Type.CMLogin)) {
                    doCmNetworkType(context, app_id, app_key, checkListener);
                } else {
                    onCmResult(checkListener, false, "", "typeSet.contains(QucQuickCloudCheck.Type.CMLogin) is false");
                }
            }

            @Override
            public void onCloudHide() {
                onCmResult(checkListener, false, "", "typeSet.contains(QucQuickCloudCheck.Type.CMLogin) is false");
            }

            @Override
            public void onCloudError(int retCode, int step, String errorMsg) {
                onCmResult(checkListener, false, "", errorMsg + "[" + step + "]");
            }
        });
    }

    /**
     * 通过本地SIM卡MNC判断当前网络是否满足一键登陆条件
     */
    @Deprecated
    public static boolean isCanUseCm(Context context) {
        // Passes this fixed MNC list to QucSIMCheck and returns its answer unchanged.
        final String[] MNC_CM = {"46000", "46002", "46007", "46004", "46020"};
        return QucSIMCheck.simCheck(context, MNC_CM);
    }

    private static void onCmResult(CmCheckListener checkListener, boolean result, String msisdn, String errMsg) {
        if (checkListener != null) {
            checkListener.onResult(result, msisdn, errMsg);
        }
    }

    /**
     * On success msisdn is the masked number and errMsg is empty. On failure msisdn is empty and
     * errMsg says why.
     */
    public interface CmCheckListener {
        void onResult(boolean result, String msisdn, String errMsg);
    }
}
