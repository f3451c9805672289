// Stand-in for China Mobile's one-tap login SDK (outside code), playing the carrier's network
// check and number service: the network type tells which carrier serves the SIM; for an app that
// gives its id and key, a China Mobile SIM's masked number comes with resultCode 103000 and a login
// gets a one-time token that the account server redeems for the number.
package d.a.a.a.c;

import android.content.Context;

import device.OutsideServices;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {
    private static a_2 instance;

    public static synchronized a_2 b(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** The network type: operatortype 1 China Mobile, 2 China Unicom, 3 China Telecom. */
    public JSONObject a(Context context) {
        return json("operatortype", "CM CU CT".indexOf(OutsideServices.carrier()) / 3 + 1);
    }

    /** Pre-gets the number: the masked number of this device. */
    public void a(String appId, String appKey, b_2 listener) {
        Result error = check(appId, appKey);
        listener.onGetTokenComplete(error != null ? error
                : json("resultCode", "103000").put("securityphone", OutsideServices.maskedPhone()));
    }

    /** Logs in: a one-time token for this device's number. */
    public void b(String appId, String appKey, b_2 listener) {
        Result error = check(appId, appKey);
        listener.onGetTokenComplete(error != null ? error
                : json("resultCode", "103000").put("token", OutsideServices.issue("cm", OutsideServices.phone)));
    }

    private static Result check(String appId, String appKey) {
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            return json("resultCode", "102203").put("desc", "The app id or key is missing");
        }
        return "CM".equals(OutsideServices.carrier()) ? null
                : json("resultCode", "103111").put("desc", "Not a China Mobile network");
    }

    private static Result json(String key, Object value) {
        return new Result().put(key, value);
    }

    /** A JSON reply built without checked exceptions. */
    private static final class Result extends JSONObject {
        @Override
        public Result put(String key, Object value) {
            try {
                super.put(key, value);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }
    }
}
