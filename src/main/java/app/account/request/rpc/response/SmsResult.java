package app.account.request.rpc.response;

import org.json.JSONObject;

/**
 * The reply to an SMS code request: the verify token the server hands out, sent back as "vt" by
 * the next send or check.
 */
public class SmsResult extends BaseResponse {

    public String vt;

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            vt = data.optString("vt");
        }
    }
}
