/*
 * Parses an RPC reply that carries a third-party token. The token_info object supplies the access
 * token and openid, the same reply is parsed as a user account, and the must flag says whether
 * binding is required. The getters expose these values and convert the account part to a
 * LoginResult.
 */
package com.qihoo360.accounts.ui.base.oauth.model;

import app.account.request.model.LoginResult;
import app.account.request.rpc.response.AccountResponse;
import app.account.request.rpc.response.RpcResponse;

import org.json.JSONObject;

public class TokenResponse extends RpcResponse {

    private String accessToken;
    private String openid;
    private boolean mustBind = false;
    private AccountResponse userInfo;

    @Override
    public void parse(JSONObject theJson) {
        super.parse(theJson);
        if (null == theJson) {
            return;
        }
        //构造token_info对象
        JSONObject aTokenInfoJSONObject = theJson.optJSONObject("token_info");
        // Without token_info both fields stay null; if token_info is present but a key is missing,
        // optString gives an empty string.
        if (null != aTokenInfoJSONObject) {
            accessToken = aTokenInfoJSONObject.optString("access_token");
            openid = aTokenInfoJSONObject.optString("openid");
        }

        userInfo = new AccountResponse("user");
        userInfo.parse(theJson);

        // When the first parse leaves errorCode at 0, the user info is parsed a second time from
        // buildDefaultJson().
        if (null != userInfo && userInfo.errorCode == 0) {
            userInfo.parse(buildDefaultJson());
        }

        //必须绑定
        mustBind = theJson.optBoolean("must",false);

    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenid() {
        return openid;
    }

    public LoginResult getUserInfo() {
        // Converts on each call with an empty string argument, and returns null only before parse
        // has run.
        return userInfo!=null?userInfo.toLoginResult(""):null;
    }

    public boolean isMustBind() {
        return mustBind;
    }
}
