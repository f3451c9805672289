/*
 * Runs the carrier SDK pre-login request and turns its JSON reply into AuthListener callbacks
 * under the name "ct_login". onCreate must run before authorize, which reads the app key and
 * secret from the CTLogin platform stored there. A reply with result 0 gives onComplete with code
 * 1 and the data fields as a string map. An empty reply, bad JSON or a non-zero result gives
 * onError with code 3, and a non-zero result is also sent as a report log. destroy clears the
 * listener, and every callback path checks that field, so replies arriving afterwards produce no
 * callback.
 */
package com.qihoo.socialize.quick.ct;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.ResultListener;

import com.qihoo.socialize.AuthListener;
import com.qihoo.socialize.Platform;
import com.qihoo.socialize.SocializeException;
import com.qihoo.socialize.handler.SocializeAuthHandler;
import com.qihoo.socialize.quick.base.QuickReportInfo;
import app.account.request.ReportSender;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电信登陆处理类
 */
public class CTLoginHandler extends SocializeAuthHandler {
    /**
     * Set only in onCreate; authorize throws a NullPointerException if onCreate has not run.
     */
    private CTLogin mCTLogin;
    private AuthListener mAuthListener;

    @Override
    public void authorize(final Activity activity, final AuthListener authListener) {
        mAuthListener = authListener;
        // The SDK is initialised with the application context on every authorize call, just before
        // the pre-login request.
        CtAuth.getInstance().init(activity.getApplicationContext(), mCTLogin.getAppKey(), mCTLogin.getAppSecret(), null);
        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String jsonStr) {
                // An empty or null reply is reported as error 3005 with inner code -10001, the
                // same as unparseable JSON.
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        JSONObject obj = new JSONObject(jsonStr);
                        onAuthComplete(obj,
                                ResourceUtils.getString(activity, R.string.qihoo_quick_login_auth_failed),
                                authListener);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (mAuthListener != null) {
                            mAuthListener.onError("ct_login", 3, new SocializeException(3005, -10001, ResourceUtils.getString(activity, R.string.qihoo_quick_login_auth_failed)));
                        }
                    }
                } else if (mAuthListener != null) {
                    mAuthListener.onError("ct_login", 3, new SocializeException(3005, -10001, ResourceUtils.getString(activity, R.string.qihoo_quick_login_auth_failed)));
                }
            }
        });
    }

    @Override
    public void destroy() {
        // Later SDK replies still arrive, but no callback is made.
        mAuthListener = null;
    }

    @Override
    public void onCreate(Context context, Platform platform) {
        super.onCreate(context, platform);
        // Throws ClassCastException if the platform is not a CTLogin.
        mCTLogin = (CTLogin)platform;
    }

    /**
     * 授权结束
     */
    private void onAuthComplete(JSONObject value, String errorMsg, AuthListener listener) {
        if (value != null) {
            try {
                // A missing or non-integer "result" throws JSONException and becomes error
                // 3005/-10001.
                int result = value.getInt("result");
                if (result == 0) {
                    JSONObject data = value.getJSONObject("data");
                    Map<String, String> map = new HashMap<String, String>();
                    // Every data field is copied as a string, e.g. data {"k":1} becomes the map
                    // {k="1"}.
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String s = data.optString(key);
                        map.put(key, s);
                    }
                    if (mAuthListener != null) {
                        mAuthListener.onComplete("ct_login", 1, map);
                    }
                } else {
                    if (mAuthListener != null) {
                        // The guard checks the field, but the error goes to the passed-in
                        // listener; the SDK's result is the inner code and its msg is added in
                        // brackets, e.g. result 7 with msg "x" gives errorMsg + "[x]".
                        listener.onError("ct_login", 3, new SocializeException(3004, result, errorMsg + "[" + value.optString("msg") + "]"));
                        //上报
                        QuickReportInfo info = new QuickReportInfo(value);
                        ReportSender.sendLog(mContext, "ct_login", info);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (mAuthListener != null) {
                    mAuthListener.onError("ct_login", 3, new SocializeException(3005, -10001, errorMsg));
                }
            }
        }
    }

}
