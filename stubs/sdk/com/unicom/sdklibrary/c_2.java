// Stand-in for China Unicom's one-tap login SDK (outside code), playing the carrier's network
// check and number service: after an init with the app's id and secret (code 000000), the
// pre-login of a China Unicom SIM answers its masked number and the login a one-time access token
// that the account server redeems for the number; anything else answers another code.
package com.unicom.sdklibrary;

import android.content.Context;

import device.OutsideServices;

import org.json.JSONException;
import org.json.JSONObject;

public class c_2 {
    private static final c_2 INSTANCE = new c_2();
    private boolean initialized;

    public static c_2 h() {
        return INSTANCE;
    }

    /** Init with the app's secret and id. */
    public void a(Context context, String clientSecret, String clientId, a_2 callback) {
        initialized = clientSecret != null && !clientSecret.isEmpty() && clientId != null && !clientId.isEmpty();
        answer(callback, initialized ? "000000" : "100001", "msg", initialized ? "ok" : "The app id or secret is missing");
    }

    /** Pre-login: the masked number, x for the hidden digits. */
    public void b(Context context, int timeout, a_2 callback) {
        if (usable(callback)) {
            answer(callback, "000000", "maskMobile", OutsideServices.maskedPhone().replace('*', 'x'));
        }
    }

    /** Login: a one-time access token for this device's number. */
    public void a(Context context, int timeout, a_2 callback) {
        if (usable(callback)) {
            answer(callback, "000000", "accessToken", OutsideServices.issue("cu", OutsideServices.phone));
        }
    }

    private boolean usable(a_2 callback) {
        if (!initialized) {
            answer(callback, "100002", "msg", "Not initialized");
        } else if (!"CU".equals(OutsideServices.carrier())) {
            answer(callback, "200001", "msg", "Not a China Unicom network");
        }
        return initialized && "CU".equals(OutsideServices.carrier());
    }

    private static void answer(a_2 callback, String code, String key, String value) {
        try {
            callback.callBack(new JSONObject().put("code", code).put(key, value).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
