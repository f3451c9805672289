package app.account.request.rpc.response;

import app.account.AccountConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to an RpcRequest: errno/errmsg, the whole JSON, the object under the result key
 * ("data" unless set) and the cookies the reply set.
 */
public class RpcResponse {

    public int errorCode;

    public String errorMsg;

    public JSONObject json;

    /**
     * The object under the result key, or null.
     */
    public JSONObject data;

    private final AccountConfig.ResponseType type;

    private String resultKey = "data";

    private String raw;

    private Map<String, String> cookies = new HashMap<String, String>();

    public RpcResponse() {
        this(null);
    }

    public RpcResponse(AccountConfig.ResponseType type) {
        this.type = type;
    }

    public void setResultKey(String resultKey) {
        this.resultKey = resultKey;
    }

    /**
     * False when the text is not a JSON object, or when a successful reply asked for as
     * RESPONSE_JSONOBJECT has no object under the result key.
     */
    public boolean parse(String text) {
        raw = text;
        try {
            parse(new JSONObject(text));
        } catch (JSONException | NullPointerException e) {
            return false;
        }
        return errorCode != 0 || type != AccountConfig.ResponseType.RESPONSE_JSONOBJECT || data != null;
    }

    public void parse(JSONObject json) {
        this.json = json;
        errorCode = json.optInt("errno");
        errorMsg = json.optString("errmsg");
        data = json.optJSONObject(resultKey);
    }

    /**
     * The value under the result key as text ("" when absent); an array or object gives its JSON.
     */
    public String getResult() {
        return json.optString(resultKey);
    }

    public String getRawJson() {
        return raw;
    }

    public Map<String, String> getCookies() {
        return cookies;
    }

    /**
     * A parsed reply is read again, so that what a subclass builds from it (buildDefaultJson)
     * holds the cookies too.
     */
    public void setCookies(Map<String, String> cookies) {
        this.cookies = cookies;
        if (json != null) {
            parse(json);
        }
    }

    /**
     * The reply's JSON with its Q and T cookies at the root, the form AccountResponse reads a
     * login from.
     */
    public JSONObject buildDefaultJson() {
        try {
            JSONObject copy = new JSONObject(json.toString());
            for (String name : new String[] {"Q", "T"}) {
                if (cookies.containsKey(name)) {
                    copy.put(name, cookies.get(name));
                }
            }
            return copy;
        } catch (JSONException e) {
            return json;
        }
    }
}
