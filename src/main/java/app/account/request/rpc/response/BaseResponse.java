package app.account.request.rpc.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server reply's status: errno (0 = ok) and errmsg.
 */
public class BaseResponse {

    public int errorCode;

    public String errorMsg;

    /**
     * False when the text is not a JSON object.
     */
    public boolean parse(String text) {
        try {
            parseJson(new JSONObject(text));
            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    public void parseJson(JSONObject json) {
        errorCode = json.optInt("errno");
        errorMsg = json.optString("errmsg");
    }
}
