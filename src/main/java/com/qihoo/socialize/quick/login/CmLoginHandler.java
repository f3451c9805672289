/*
 * Carrier one-tap authorization as a SocializeAuthHandler, run as two chained requests on a_2.
 * authorize makes the first request with an inline callback. When that request returns result code
 * 103000, it makes the second request with this handler as callback, and onGetTokenComplete routes
 * it to onAuthComplete. onAuthComplete turns the result into onComplete, onCancel or onError on
 * the stored AuthListener. Both callbacks post to a main-looper Handler, and onCreate must run
 * before authorize because it sets the platform, the handler and the helper.
 */
package com.qihoo.socialize.quick.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.socialize.AuthListener;
import com.qihoo.socialize.Platform;
import com.qihoo.socialize.SocializeException;
import com.qihoo.socialize.handler.SocializeAuthHandler;
import com.qihoo.socialize.quick.base.QuickReportInfo;
import com.qihoo.socialize.quick.base.UMCAuthLoginListener;
import com.qihoo.socialize.tools.ProxyAuthListener;
import app.account.request.ReportSender;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;

import d.a.a.a.c.a_2;
import d.a.a.a.c.b_2;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CmLoginHandler extends SocializeAuthHandler implements b_2 {

    /**
     * Set from the Platform in onCreate. It supplies the app id and key for both requests.
     */
    private CmLogin mCmLogin;
    private a_2 mAuthHelper;
    private Handler mHandler;
    private AuthListener mAuthListener;
    /**
     * Resolved in authorize and used as the prefix of the first-step error message.
     */
    private String defaultErrMsg;

    private boolean instanceUMCAuthListener(AuthListener authListener) {
        try {
            Class clz = Class.forName("com.qihoo.socialize.tools.ProxyAuthListener");
            ProxyAuthListener listener1 = (ProxyAuthListener) clz.newInstance();
            Field[] fields = clz.getDeclaredFields();
            for (Field field : fields) {
                if ("mAuthListener".equals(field.getName())) {
                    Object tmp = field.get(listener1);
                    if (tmp instanceof UMCAuthLoginListener) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void authorize(final Activity activity, AuthListener listener) {
        // Stored so that both steps and destroy share one listener; a later authorize call
        // replaces it.
        mAuthListener = listener;
        defaultErrMsg = ResourceUtils.getString(activity, R.string.qihoo_quick_login_auth_failed);
        b_2 callback = new b_2() {
            @Override
            public void onGetTokenComplete(final JSONObject jsonObj) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String errorCode = jsonObj.optString("resultCode");
                        // A 103000 from the first step starts the second request, whose result
                        // returns to this handler's onGetTokenComplete.
                        if ("103000".equals(errorCode)) {
                            mAuthHelper.b(mCmLogin.getAppId(), mCmLogin.getAppKey(), CmLoginHandler.this);
                        } else {
                            if (mAuthListener != null) {
                                String operatorType = jsonObj.optString("operatorType");
                                // operatorType is appended in brackets only when it is present.
                                // For example, type 1 gives defaultErrMsg followed by [1].
                                String operatorText = TextUtils.isEmpty(operatorType) ? "" : "[" + operatorType + "]";
                                String message = defaultErrMsg + operatorText;
                                // Both failure paths build the exception with 3004 first and the
                                // carrier code, parsed by parseErrorCode, second.
                                SocializeException exception = new SocializeException(3004, parseErrorCode(errorCode), message);
                                if (mAuthListener != null) {
                                    mAuthListener.onError("cm_login", 3, exception);
                                }
                            }
                            ReportSender.sendLog(activity, "cm_login", new QuickReportInfo(jsonObj));
                        }
                    }
                });
            }

        };
        // Uses the same a_2.b lookup on the application context that onCreate used to fill
        // mAuthHelper.
        a_2.b(activity.getApplicationContext()).a(mCmLogin.getAppId(), mCmLogin.getAppKey(), callback);
    }

    @Override
    public void destroy() {
        // Only the listener is cleared. Requests already in flight still post, and a first-step
        // success still starts the second request. Their results then meet a null listener and are
        // dropped, although the failure logs of both steps are still sent.
        mAuthListener = null;
    }

    @Override
    public void onCreate(Context ctx, Platform platform) {
        super.onCreate(ctx, platform);
        mCmLogin = (CmLogin) platform;
        // A main-looper Handler, so every listener call runs on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
        mAuthHelper = a_2.b(ctx.getApplicationContext());
    }

        @Override
        public void onGetTokenComplete(JSONObject jsonObj){
            onAuthComplete(jsonObj);
        }

        private void onAuthComplete(final JSONObject data){
            this.mHandler.post(new Runnable() {
                public void run() {
                    String errorCode = data.optString("resultCode");
                    if("103000".equals(errorCode)) {
                        // On 103000 every JSON field is copied as a string into the map passed to
                        // onComplete, so the listener receives all the returned fields.
                        Map infoMap = new HashMap();
                        Iterator it = data.keys();

                        String key;
                        while(it.hasNext()) {
                            key = (String)it.next();
                            infoMap.put(key, data.optString(key));
                        }
                        if (mAuthListener != null) {
                            mAuthListener.onComplete("cm_login", 1, infoMap);
                        }
                    } else if("102121".equals(errorCode)) {
                        if (mAuthListener != null) {
                            mAuthListener.onCancel("cm_login", 2);
                        }
                    } else {
                        // Any other code becomes an error with status 3. Its message is the
                        // carrier's desc plus a request to try another login method, and a failure
                        // log is sent as well.
                        if (mAuthListener != null) {
                            mAuthListener.onError("cm_login", 3,new SocializeException(3004, parseErrorCode(errorCode), data.optString("desc") + " 请尝试其它登录方式"));
                        }
                        ReportSender.sendLog(mContext, "cm_login", new QuickReportInfo(data));
                    }
                }
            });
        }

    /** The carrier's result code as a number; one that is not a number counts as 3004. */
    private static int parseErrorCode(String errorCode) {
        try {
            return Integer.parseInt(errorCode);
        } catch (NumberFormatException e) {
            return 3004;
        }
    }
}
