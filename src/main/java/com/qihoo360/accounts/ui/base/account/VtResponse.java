package com.qihoo360.accounts.ui.base.account;

import org.json.JSONObject;

import app.account.request.rpc.response.BaseResponse;

/**
 * Response that carries the verify type returned by the server
 */
public class VtResponse extends BaseResponse {

    public String verifyType;

    /**
     * Reads data.vt into verifyType. verifyType stays null when the object or its data block is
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
            verifyType = data.optString("vt");
        }
    }
}
