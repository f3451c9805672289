/*
 * Fills public profile fields from a JSON response. The root object gives the "info" object, the
 * edit_uname and is_shadow flags and the "bind" object with per-platform binding arrays. Missing
 * keys leave fields at their defaults: null strings, 0 ints, false flags and null binding lists.
 * clear() resets the fields to blank values for reuse.
 */
package com.qihoo360.accounts.userinfo.settings.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    public String areaCode;
    public ArrayList<BindAuthModel> qqBinds;
    public ArrayList<BindAuthModel> sinaBinds;
    public ArrayList<BindAuthModel> weixinBinds;
    public int sex = 0;
    public boolean editUsername = false;
    public boolean shadow = false;

    public String nickname;
    public String sign;
    public String username;
    public String loginEmail;
    public String birthday;
    public String headPic;
    public String mobile;
    public int province;
    public int city;

    public UserInfo(JSONObject jsonObject) {
        // The argument must be non-null, because toString is called on it before parseRoot's null
        // check runs.
        jsonObject.toString();
        parseRoot(jsonObject);
    }

    private void parseRoot(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        JSONObject temp = jsonObject.optJSONObject("info");
        parseInfo(temp);

        // Only the exact value 1 sets the flag. A missing key reads as 0 and leaves it false.
        if (jsonObject.optInt("edit_uname") == 1) {
            this.editUsername = true;
        }

        if (jsonObject.optInt("is_shadow") == 1) {
            this.shadow = true;
        }

        temp = jsonObject.optJSONObject("bind");
        parseBindings(temp);
    }

    private void parseBindings(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        JSONArray jsonArray;

        // parse qq bindings
        jsonArray = jsonObject.optJSONArray("qq");
        // A list is created only for a non-empty array, so an absent or empty platform stays null
        // rather than an empty list. The keys are case-sensitive ("Sina" is capitalised).
        if (jsonArray != null && jsonArray.length() != 0) {
            qqBinds = new ArrayList<>();
            parseBindList(jsonArray, qqBinds);
        }

        // parse sina bindings
        jsonArray = jsonObject.optJSONArray("Sina");
        if (jsonArray != null && jsonArray.length() != 0) {
            sinaBinds = new ArrayList<>();
            parseBindList(jsonArray, sinaBinds);
        }

        // parse weixin bindings
        jsonArray = jsonObject.optJSONArray("weixin");
        if (jsonArray != null && jsonArray.length() != 0) {
            weixinBinds = new ArrayList<>();
            parseBindList(jsonArray, weixinBinds);
        }
    }

    private void parseInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        jsonObject.optString("qid");
        headPic = jsonObject.optString("head_pic");
        username = jsonObject.optString("username");
        nickname = jsonObject.optString("nickname");
        // optInt yields 0 for a missing or non-numeric value, so sex, province and city read 0
        // when absent.
        sex = jsonObject.optInt("sex");
        birthday = jsonObject.optString("birthday");
        province = jsonObject.optInt("province");
        city = jsonObject.optInt("city");
        areaCode = jsonObject.optString("areacd");
        sign = jsonObject.optString("sign");
        jsonObject.optString("nation");
        loginEmail = jsonObject.optString("loginemail");
        mobile = jsonObject.optString("mobile");
    }

    private void parseBindList(JSONArray jsonArray, ArrayList<BindAuthModel> bindList) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonBindObj = null;
            try {
                // getJSONObject throws when an element is not an object. The catch is per element,
                // so that entry is skipped and later entries are still read.
                jsonBindObj = jsonArray.getJSONObject(i);
                BindAuthModel boundAccount = new BindAuthModel();
                // optString gives "" for a missing key, so every model field is non-null.
                boundAccount.mAppName = jsonBindObj.optString("bind_app");
                boundAccount.mBindUid = jsonBindObj.optString("bind_uid");
                boundAccount.mBindUsername = jsonBindObj.optString("bind_uname");
                boundAccount.mBindTime = jsonBindObj.optString("bind_time");
                boundAccount.mBindAvatarUrl = jsonBindObj.optString("bind_head");
                bindList.add(boundAccount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Strings become "" rather than null. province and city become -1, unlike the 0 a missing key
     * produces when parsing.
     */
    public void clear() {
        this.username = "";
        this.nickname = "";
        this.loginEmail = "";
        this.sex = 0;
        this.birthday = "";
        this.headPic = "";
        this.sign = "";
        this.province = -1;
        this.city = -1;
        this.areaCode = "";
        this.mobile = "";
        this.editUsername = false;
        this.shadow = false;

        this.sinaBinds = null;
        this.qqBinds = null;
        this.weixinBinds = null;
    }
}
