/*
 * Holds the nickname, mobile, bound uid and bound qid fields of a user-info RPC reply, read after
 * the base class has parsed it.
 */
package com.qihoo360.accounts.ui.base.oauth.model;

import app.account.request.rpc.response.RpcResponse;

import org.json.JSONObject;

public class UserInfoResponse extends RpcResponse {

    //昵称
    private String nickname;
    private String mobile;

    private String bindUid;
    private String bindQid;



    @Override
    public void parse(JSONObject theJson) {
        super.parse(theJson);
        // The fields come from the inherited json field, not from the argument; if it is null, all
        // four stay null, and absent keys become empty strings.
        if (null == json) {
            return;
        }
        nickname = json.optString("nickname");
        mobile = json.optString("mobile");
        bindUid = json.optString("binduid");
        bindQid = json.optString("bindqid");
    }

    public String getBindQid() {
        return bindQid;
    }

    public String getBindUid() {
        return bindUid;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }
}
