package com.qihoo360.accounts.ui.base.account;

import org.json.JSONObject;

import app.account.request.rpc.response.BaseResponse;

/**
 * Response that carries the verify token returned by the server
 */
public class VtResponse extends BaseResponse {

    public String verifyToken;

    /**
     * Reads data.vt into verifyToken. verifyToken stays null when the object or its data block is
     * absent.
     */
    @Override
    public void parseJson(JSONObject object) {
        super.parseJson(object);

        if (object == null) {
            return;
        }

        object.optInt("consume");
        JSONObject data = object.optJSONObject("data");
        if (data != null) {
            verifyToken = data.optString("vt");
        }
    }
}
