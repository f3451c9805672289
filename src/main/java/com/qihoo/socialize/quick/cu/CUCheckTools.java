/*
 * Runs a two-step asynchronous check and reports its outcome to a CULoginCheckListener. doCUPre
 * passes appCode, key and a callback to c_2.h().a. Only when that callback's JSON has code
 * "000000" does callPreLogin follow, calling c_2.h().b with 10000 and a second callback. That
 * callback reports true with the masked mobile when its code is "000000" and the mask is
 * non-empty. Each failure branch reports false and sends "one_cu_preGetNumberFail_jk" with a
 * reason to TraceReporter.
 */
package com.qihoo.socialize.quick.cu;

import android.content.Context;

import app.qos.TraceReporter;
import com.unicom.sdklibrary.a_2;
import com.unicom.sdklibrary.c_2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CUCheckTools {


    /**
     * jumpUrl is true only on the success branch, where msg holds the masked number. response
     * carries the raw pre-login text when the second step fails on its code or on parsing, and is
     * empty in the other cases.
     */
    public interface CULoginCheckListener {
        void onResult(boolean jumpUrl, String msg, String response);
    }

    /**
     * A missing "code" defaults to "-1", so a response without it falls to the failure branch.
     */
    private static void callPreLogin(Context context,final CULoginCheckListener listener) {
        try {
            c_2.h().b(context, 10000, new a_2() {
                @Override
                public void callBack(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.optString("code", "-1");
                        // Each "x" becomes "*", so "138xxxx5678" turns into "138****5678". A
                        // missing field gives "".
                        String maskedMobile = jsonObject.optString("maskMobile", "").replace("x","*");
                        jsonObject.optString("netType", "");
                        // Both conditions are required: a "000000" code with an empty mask still
                        // counts as failure.
                        if ("000000".equals(code) && !maskedMobile.isEmpty()) {
                            listener.onResult(true,maskedMobile,"");
                        } else {
                            listener.onResult(false,"",response);
                            HashMap<String,String> exceptionMap =new HashMap<>();
                            exceptionMap.put("error","preLogin callback result is not 000000, code = "+code+":"+response);
                            TraceReporter.getInstance().reportWithExtras("one_cu_preGetNumberFail_jk", exceptionMap);
                        }
                    } catch (JSONException e) {
                        listener.onResult(false,"",response);
                        HashMap<String,String> exceptionMap =new HashMap<>();
                        exceptionMap.put("error","preLogin callback exception with "+e.getMessage());
                        TraceReporter.getInstance().reportWithExtras("one_cu_preGetNumberFail_jk", exceptionMap);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult(false,"","");
            HashMap<String,String> exceptionMap =new HashMap<>();
            exceptionMap.put("error","pre exception with "+e.getMessage());
            TraceReporter.getInstance().reportWithExtras("one_cu_preGetNumberFail_jk", exceptionMap);
        }
    }

    /**
     * Note the argument order: appCode is passed before key to c_2.h().a.
     */
    public static void doCUPre(final Context context, String key,String appCode,final CULoginCheckListener listener) {
        try {
            //初始化
            c_2.h().a(context, appCode, key, new a_2() {
                @Override
                public void callBack(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.optString("code", "-1");
                        // The second step starts only after this success code. Unlike
                        // callPreLogin, failures here give the listener empty strings rather than
                        // the raw response.
                        if ("000000".equals(code)) {
                            callPreLogin(context, listener);
                        } else {
                            listener.onResult(false,"","");
                            HashMap<String,String> exceptionMap =new HashMap<>();
                            exceptionMap.put("error","init callback result is not 000000, code = "+code+":"+response);
                            TraceReporter.getInstance().reportWithExtras("one_cu_preGetNumberFail_jk", exceptionMap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onResult(false,"","");
                        HashMap<String,String> exceptionMap =new HashMap<>();
                        exceptionMap.put("error","init callback exception with "+e.getMessage());
                        TraceReporter.getInstance().reportWithExtras("one_cu_preGetNumberFail_jk", exceptionMap);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult(false,"","");

            HashMap<String,String> exceptionMap =new HashMap<>();
            exceptionMap.put("error","init exception with "+e.getMessage());
            TraceReporter.getInstance().reportWithExtras("one_cu_preGetNumberFail_jk", exceptionMap);
        }
    }
}
