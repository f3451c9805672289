package app.account.request.rpc.response;

import android.text.TextUtils;

import app.account.request.model.LoginResult;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply that logs a user in: errno/errmsg, the user object under the payload key and the Q/T
 * tokens (cookies, or Q/T at the JSON's root as RpcResponse.buildDefaultJson puts them).
 */
public class AccountResponse {

    public int errorCode;

    public String errorMsg;

    public JSONObject json;

    /**
     * The user object's JSON text, or null.
     */
    public String payload;

    /**
     * The user's qid, or null without a user object.
     */
    public String uid;

    private final String payloadKey;

    private String q;

    private String t;

    public AccountResponse() {
        this("data");
    }

    public AccountResponse(String payloadKey) {
        this.payloadKey = payloadKey;
    }

    /**
     * False when the text is not a JSON object.
     */
    public boolean parse(String text) {
        try {
            return parse(new JSONObject(text));
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    public boolean parse(JSONObject json) {
        if (json == null) {
            return false;
        }
        this.json = json;
        errorCode = json.optInt("errno");
        errorMsg = json.optString("errmsg");
        JSONObject user = json.optJSONObject(payloadKey);
        payload = user == null ? null : user.toString();
        uid = user == null ? null : user.optString("qid");
        q = json.optString("Q", q);
        t = json.optString("T", t);
        return true;
    }

    /**
     * Takes Q and T from the reply's cookies; false when either is missing.
     */
    public boolean parseCookies(Map<String, String> cookies) {
        q = cookies.get("Q");
        t = cookies.get("T");
        return !TextUtils.isEmpty(q) && !TextUtils.isEmpty(t);
    }

    public LoginResult toLoginResult(String account) {
        JSONObject user;
        try {
            user = new JSONObject(payload);
        } catch (JSONException | NullPointerException e) {
            user = new JSONObject();
        }
        LoginResult result = new LoginResult();
        result.account = account;
        result.qid = user.optString("qid");
        result.username = user.optString("username");
        result.nickname = user.optString("nickname");
        result.email = user.optString("loginemail");
        result.mobile = user.optString("mobile");
        result.avatarUrl = user.optString("head_pic");
        result.avatarFlag = user.optBoolean("head_flag");
        result.checkBindMobile = user.optBoolean("check_bind_mobile");
        result.needBindMobile = user.optBoolean("need_bind_mobile");
        result.checkMobileVerify = user.optBoolean("check_mobile_verify");
        result.needMobileVerify = user.optBoolean("need_mobile_verify");
        result.forceModifyPwd = user.optBoolean("force_modify_pwd");
        result.qCookie = q;
        result.tCookie = t;
        return result;
    }
}
