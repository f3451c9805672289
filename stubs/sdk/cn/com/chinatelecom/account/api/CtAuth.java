// Stand-in for China Telecom's one-tap login SDK (outside code), playing the carrier's network
// check and number service: for an app that gave its id and secret, the pre-login answers result 0
// with the operator of the SIM's network and, on China Telecom's, the masked number and a
// one-time access code that the account server redeems for the number.
package cn.com.chinatelecom.account.api;

import android.content.Context;

import device.OutsideServices;

import org.json.JSONException;
import org.json.JSONObject;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();
    private boolean configured;

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appSecret, Object logger) {
        configured = appId != null && !appId.isEmpty() && appSecret != null && !appSecret.isEmpty();
    }

    public void requestPreLogin(Object settings, ResultListener listener) {
        try {
            if (!configured) {
                listener.onResult(new JSONObject().put("result", -64).put("msg", "The app id or secret is missing").toString());
                return;
            }
            JSONObject data = new JSONObject().put("operatorType", OutsideServices.carrier());
            if ("CT".equals(OutsideServices.carrier())) {
                data.put("number", OutsideServices.maskedPhone()).put("accessCode", OutsideServices.issue("ct", OutsideServices.phone));
            }
            listener.onResult(new JSONObject().put("result", 0).put("msg", "success").put("data", data).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
