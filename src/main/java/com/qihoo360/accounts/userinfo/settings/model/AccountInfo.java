package com.qihoo360.accounts.userinfo.settings.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pairs an app.qos.AccountInfo with the storage slot key and group it lives in. toJson and the
 * JSONObject constructor round-trip the keys "spkey", "account" and "groupindex".
 */
public class AccountInfo {

    /**
     * key in list
     */
    public String spKey = "";

    /**
     * group index in the list
     */
    public int groupIndex = -1;

    /**
     * account info
     */
    public app.qos.AccountInfo account;

    /**
     * constructor
     *
     * @param account: account info
     * @param groupIndex: group index in group file
     * @param spKey: key in shared preferences
     */
    public AccountInfo(app.qos.AccountInfo account, int groupIndex, String spKey) {
        this.groupIndex = groupIndex;
        this.account = account;
        this.spKey = spKey;
    }

    /**
     * jsonObject
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("spkey", spKey);
            // account must be non-null here. A NullPointerException is not caught by the
            // JSONException handler.
            jsonObject.put("account", this.account.toJson());
            jsonObject.put("groupindex", this.groupIndex);
        } catch (JSONException e) {
            // A null result makes AccountCodec.encodeJson return "", so nothing is stored.
            jsonObject = null;
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * constructor
     *
     * @param jsonObject
     */
    public AccountInfo(JSONObject jsonObject) {
        // config from param
        fromJson(jsonObject);
    }

    /**
     * config from input
     *
     * @param jsonObject
     */
    private void fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            throw new IllegalArgumentException("invalid argument: jsonObject is null");
        }

        // Missing fields fall back to "" for spkey and 0 for groupindex, not to the -1 field
        // default.
        spKey = jsonObject.optString("spkey");
        account = new app.qos.AccountInfo(jsonObject.optJSONObject("account"));
        groupIndex = jsonObject.optInt("groupindex");
    }
}
