/*
 * Decides whether China Telecom one-tap login can be offered and reports the answer through
 * CTLoginCheckListener. isCanUseByUnPreLogin first asks QucQuickCloudCheck, and only when the
 * cloud result contains the CTLogin type does it run doCTPre, which initialises CtAuth and
 * requests pre-login. The pre-login JSON reply gives show=true with the number only when result is
 * 0 and operatorType is "CT". Every other outcome gives show=false with a reason, and each
 * pre-login failure is also sent to TraceReporter. onCTResult is the single exit point and accepts
 * a null listener.
 */
package com.qihoo.socialize.quick.ct;

import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.ResultListener;

import com.qihoo.socialize.quick.base.QucQuickCloudCheck;
import com.qihoo.socialize.quick.base.QucSIMCheck;
import com.qihoo.socialize.quick.base.QuickReportInfo;
import app.qos.TraceReporter;
import app.account.request.ReportSender;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class CTCheckTools {

    /**
     * The reply arrives later in the ResultListener, and each branch there calls onCTResult once.
     */
    public static void doCTPre(final Context context, String appKey, String appSecret, final CTLoginCheckListener checkListener) {
        // CtAuth is a singleton, so init runs again on every call before the pre-login request.
        CtAuth.getInstance().init(context,appKey,appSecret,null);
        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String onResult) {

                // A null or empty reply counts as failure without parsing.
                if(!TextUtils.isEmpty(onResult)){
                    try {
                        JSONObject object = new JSONObject(onResult);
                        // getInt throws JSONException when result is missing or cannot be read as
                        // an int, and the catch below turns that into a failure, as it does for a
                        // missing data object.
                        if(object.getInt("result") ==0){
                            JSONObject data = object.getJSONObject("data");
                            String operatorType = data.optString("operatorType");
                            if("CT".equals(operatorType)){
                                String number = data.optString("number");
                                // The number is handed to the listener as its encryptedPhone
                                // argument.
                                onCTResult(checkListener, true, number,"");
                            } else {
                                // The full raw reply is appended so the listener and the trace
                                // report both see what came back.
                                onCTResult(checkListener, false, "","operatorType is not CT :"+onResult);
                                HashMap<String, String> errorMap = new HashMap<String, String>();
                                errorMap.put("error","operatorType is not CT :"+onResult);
                                TraceReporter.getInstance().reportWithExtras("one_ct_preGetNumberFail_jk", errorMap);
                            }
                        } else {
                            onCTResult(checkListener, false, "","result is not 0 :"+onResult);
                            // Only this path also reports the parsed reply through
                            // ReportSender.
                            ReportSender.sendLog(context,"ct_login",new QuickReportInfo(object));
                            HashMap<String, String> errorMap = new HashMap<String, String>();
                            errorMap.put("error","result is not 0 :"+onResult);
                            TraceReporter.getInstance().reportWithExtras("one_ct_preGetNumberFail_jk", errorMap);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The listener text starts "crash with" while the trace text starts
                        // "exception with"; both carry the parser's message.
                        onCTResult(checkListener, false, "","crash with "+e.getMessage());
                        HashMap<String, String> errorMap = new HashMap<String, String>();
                        errorMap.put("error","exception with "+e.getMessage());
                        TraceReporter.getInstance().reportWithExtras("one_ct_preGetNumberFail_jk", errorMap);
                    }
                } else {
                    onCTResult(checkListener, false, "","PreLogin return empty message");
                    HashMap<String, String> errorMap = new HashMap<String, String>();
                    errorMap.put("error","PreLogin return empty message");
                    TraceReporter.getInstance().reportWithExtras("one_ct_preGetNumberFail_jk", errorMap);
                }
            }
        });
    }

    public static void isCanUseByUnPreLogin(final Context context, final String appKey, final String appSecret, final CTLoginCheckListener checkListener){
        // A hidden result and a result without CTLogin fail with the same message; a cloud error
        // passes on its message with msgValue in brackets, e.g. "timeout[5]".
        QucQuickCloudCheck.cloudCheck(context, new QucQuickCloudCheck.CloudCheckListener() {
            @Override
            public void onCloudShow(HashSet<QucQuickCloudCheck.Type> typeSet) {
                if (typeSet.contains(QucQuickCloudCheck.Type.CTLogin)) {
                    doCTPre(context, appKey, appSecret,checkListener);
                } else {
                    onCTResult(checkListener, false, "","typeSet.contains(QucQuickCloudCheck.Type.CTLogin) is false");
                }

            }

            @Override
            public void onCloudError(int errorCode, int msgValue, String message) {
                onCTResult(checkListener, false, "",message+"["+msgValue+"]");
            }

            @Override
            public void onCloudHide() {
                onCTResult(checkListener, false, "","typeSet.contains(QucQuickCloudCheck.Type.CTLogin) is false");
            }
        });
    }

    private static boolean isCanUseCT(Context context){
        //电信
        String[] ctSimOperator ={"46003", "46005", "46011"};
        return QucSIMCheck.simCheck(context,ctSimOperator);
    }


    /**
     * Every failure path passes an empty encryptedPhone.
     */
    private static void onCTResult(CTLoginCheckListener checkListener,boolean show,String encryptedPhone,String message){
        if(checkListener != null){
            checkListener.onResult(show,encryptedPhone,message);
        }
    }

    /**
     * show tells whether CT login may be offered, encryptedPhone carries the number from the
     * pre-login reply, and message holds the failure reason.
     */
    public interface CTLoginCheckListener{
        /**
         *
         * @param show 是否符合登录要求
         * @param encryptedPhone 解析到的手机号码
         * @param message 错误原因
         *
         */
        void onResult(boolean show,String encryptedPhone,String message);
    }

}
