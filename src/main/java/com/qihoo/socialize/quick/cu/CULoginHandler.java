/*
 * Runs the login authorization as two chained asynchronous SDK calls. authorize makes the first
 * call, and only when its JSON reply has an integer code of 0 does getAccessCode make the second
 * call. onAuthComplete turns the second reply with code "000000" into onComplete carrying an
 * accessToken map; other replies and exceptions become onError for "cu_login" with action 3 and a
 * SocializeException built with 3004. authorize stores the listener and destroy clears it.
 */
package com.qihoo.socialize.quick.cu;

import android.app.Activity;
import android.content.Context;

import com.qihoo.socialize.AuthListener;
import com.qihoo.socialize.Platform;
import com.qihoo.socialize.SocializeException;
import com.qihoo.socialize.handler.SocializeAuthHandler;
import com.qihoo.socialize.quick.base.QuickReportInfo;
import app.account.request.ReportSender;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.unicom.sdklibrary.a_2;
import com.unicom.sdklibrary.c_2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CULoginHandler extends SocializeAuthHandler {

    /**
     * Set on each authorize call and cleared by destroy; read by the first callback when it fires.
     */
    private AuthListener mAuthListener;

    /**
     * Time of the last accepted authorize call in the test package; starting at 0, the first call
     * always passes.
     */
    private long mCurrentTs = 0L;

    @Override
    public void onCreate(Context context, Platform platform) {
        super.onCreate(context, platform);
    }

    @Override
    public void authorize(final Activity activity, AuthListener authListener) {
        mAuthListener = authListener;

        // Throttle for the test package only. With calls at t=0 s, 4 s and 12 s, the 4 s call
        // fails with 3004 (4000 < 10000), and the 12 s call passes because rejected calls leave
        // mCurrentTs unchanged.
        if ("sdk.quc.test".equals(activity.getPackageName())) {
            long current = System.currentTimeMillis();
            if (current - mCurrentTs < 10000) {
                if (mAuthListener != null) {
                    mAuthListener.onError("cu_login", 3, new SocializeException(3004, 3, "操作过于频繁"));
                }
                return;
            } else {
                mCurrentTs = current;
            }
        }

        // Resolved once and reused as the message for every failure that has a numeric code.
        final String defaultErrorMsg = ResourceUtils.getString(activity, R.string.qihoo_quick_login_auth_failed);

        try {
            c_2.h().b(activity, 10000, new a_2() {
                @Override
                public void callBack(String s) {
                    try {
                        JSONObject json = new JSONObject(s);
                        int code = json.optInt("code", -1);
                        // 预取号成功，开始取码
                        if (code == 0) {
                            // Passes the listener as it is at callback time, so after destroy the
                            // second step gets null and reports nothing.
                            getAccessCode(activity, defaultErrorMsg, mAuthListener);
                        } else {
                            // 预取号失败
                            if (mAuthListener != null) {
                                mAuthListener.onError("cu_login", 3, new SocializeException(3004, code, defaultErrorMsg));
                            }
                        }
                    } catch (Exception e) {
                        // A reply that is not valid JSON is reported with the exception instead of
                        // a code.
                        if (mAuthListener != null) {
                            mAuthListener.onError("cu_login", 3, new SocializeException(3004, "cu_login", e));
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown synchronously by the call itself rather than delivered
            // through the callback.
            e.printStackTrace();
            if (mAuthListener != null) {
                mAuthListener.onError("cu_login", 3, new SocializeException(3004, "cu_login", e));
            }
        }
    }

    private void getAccessCode(final Activity activity, final String defaultErrorMsg, final AuthListener authListener) {
        try {
            // Uses the application context, so the second request is not tied to the activity.
            c_2.h().a(activity.getApplication(), 10000, new a_2() {
                @Override
                public void callBack(String s) {
                    try {
                        JSONObject json = new JSONObject(s);
                        onAuthComplete(json, defaultErrorMsg, authListener);
                    } catch (Exception e) {
                        if (authListener != null) {
                            authListener.onError("cu_login", 3, new SocializeException(3004, "cu_login", e));
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (authListener != null) {
                authListener.onError("cu_login", 3, new SocializeException(3004, "cu_login", e));
            }
        }
    }

    private void onAuthComplete(JSONObject data, final String defaultErrorMsg,
                                AuthListener authListener ) {

        if (data != null) {
            try {
                // Read as a string here, unlike the integer code of the first step, so success
                // means exactly "000000".
                String code = data.optString("code", "-1");
                if ("000000".equals(code)) {
                    String accessToken = data.optString("accessToken", "");
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("accessToken", accessToken);
                    if (authListener != null) {
                        authListener.onComplete("cu_login", 1, map);
                    }
                } else {
                    if (authListener != null) {
                        // A non-numeric code makes Integer.valueOf throw; the catch below then
                        // reports the exception without a code.
                        authListener.onError("cu_login", 3, new SocializeException(3004,
                                Integer.valueOf(code),
                                defaultErrorMsg));
                        // The failure data is reported only when a listener is present, and only
                        // after onError has been sent.
                        ReportSender.sendLog(mContext, "cu_login", new QuickReportInfo(data));
                    }
                }
            } catch (Exception e) {
                if (authListener != null) {
                    authListener.onError("cu_login", 3, new SocializeException(3004, "cu_login", e));
                }
            }
        } else {
            // A missing reply is reported with code -1 and the default message.
            authListener.onError("cu_login", 3, new SocializeException(3004, -1, defaultErrorMsg));
        }
    }

    @Override
    public void destroy() {
        // Clears only the field; a listener already handed to getAccessCode is still used by its
        // callback.
        mAuthListener = null;
    }
}
