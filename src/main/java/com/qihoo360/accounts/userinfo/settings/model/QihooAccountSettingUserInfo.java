/*
 * Builds a user's account-settings profile from a server JSON response and keeps the raw text in
 * mOriginalJsonStr. parse reads two flags from the top level, reads profile fields from the nested
 * info object through parseInfo, and reads bound third-party accounts from the bind object through
 * parseAuthList. parseAuthList fills one list per provider using parseAuthListInternal. clear
 * resets the parsed fields but leaves mOriginalJsonStr untouched.
 */
package com.qihoo360.accounts.userinfo.settings.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QihooAccountSettingUserInfo {
    public String mQid;
    public String mAvatarUrl;
    public String mUsername;
    public String mNickname;
    public int mSex = 0;
    public String mBirthday;
    public int mProvince;
    public int mCity;
    public String mAreacd;
    public String mSignature;
    public String mLoginEmail;
    public String mMobile; //绑定的手机号码
    public String mNation;

    public boolean mEditUsername = false;
    public boolean mIsShadow = false; //是否为影子用户

    public String mOriginalJsonStr;

    public ArrayList<BindAuthModel> mQQList;
    public ArrayList<BindAuthModel> mSinaList;
    public ArrayList<BindAuthModel> mWeChatList;

    public QihooAccountSettingUserInfo(JSONObject infoJson) {
        super();
        // The raw string is stored before parsing, so the unmodified response stays available
        // alongside the parsed fields.
        mOriginalJsonStr = infoJson.toString();
        parse(infoJson);
    }

    private void parse(JSONObject infoJson) {
        if (infoJson == null) {
            return;
        }
        JSONObject infoObj = infoJson.optJSONObject("info");
        parseInfo(infoObj);
        // Only an exact 1 sets the flag; a missing key reads as 0 and leaves it false.
        if (infoJson.optInt("edit_uname") == 1) {
            mEditUsername = true;
        }
        if (infoJson.optInt("is_shadow") == 1) {
            mIsShadow = true;
        }
        JSONObject authJson = infoJson.optJSONObject("bind");
        parseAuthList(authJson);
    }

    private void parseAuthList(JSONObject authJson) {
        if (authJson == null) {
            return;
        }
        // Each provider list is created only when its array exists and is non-empty, so a missing
        // or empty array leaves the list null and readers must check for null. The keys are
        // matched case-sensitively as written.
        JSONArray qqArray = authJson.optJSONArray("qq");
        if (qqArray != null && qqArray.length() != 0) {
            mQQList = new ArrayList<BindAuthModel>();
            parseAuthListInternal(qqArray, mQQList);
        }

        JSONArray sinaArray = authJson.optJSONArray("Sina");
        if (sinaArray != null && sinaArray.length() != 0) {
            mSinaList = new ArrayList<BindAuthModel>();
            parseAuthListInternal(sinaArray, mSinaList);
        }

        JSONArray weChatArray = authJson.optJSONArray("weixin");
        if (weChatArray != null && weChatArray.length() != 0) {
            mWeChatList = new ArrayList<BindAuthModel>();
            parseAuthListInternal(weChatArray, mWeChatList);
        }
    }

    private void parseAuthListInternal(JSONArray authArray, ArrayList<BindAuthModel> modelList) {
        if (authArray == null || authArray.length() == 0) {
            return;
        }
        for (int i = 0; i < authArray.length(); i++) {

            // An element that is not an object throws JSONException and is skipped on its own, so
            // [obj, 5, obj] yields two models. Missing fields inside an object become empty
            // strings through optString.
            try {
                JSONObject authJson = authArray.getJSONObject(i);
                BindAuthModel item = new BindAuthModel();
                item.mAppName = authJson.optString("bind_app");
                item.mBindUid = authJson.optString("bind_uid");
                item.mBindUsername = authJson.optString("bind_uname");
                item.mBindTime = authJson.optString("bind_time");
                item.mBindAvatarUrl = authJson.optString("bind_head");
                modelList.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseInfo(JSONObject infoJson) {
        if (infoJson == null) {
            return;
        }
        mQid = infoJson.optString("qid");
        mAvatarUrl = infoJson.optString("head_pic");
        mUsername = infoJson.optString("username");
        mNickname = infoJson.optString("nickname");
        // optInt returns 0 for a missing or non-numeric value, so sex, province and city default
        // to 0 here.
        mSex = infoJson.optInt("sex");
        mBirthday = infoJson.optString("birthday");
        mProvince = infoJson.optInt("province");
        mCity = infoJson.optInt("city");
        mAreacd = infoJson.optString("areacd");
        mSignature = infoJson.optString("sign");
        mNation = infoJson.optString("nation");
        mLoginEmail = infoJson.optString("loginemail");
        mMobile = infoJson.optString("mobile");
    }

    public void clear() {
        mQid = "";
        mUsername = "";
        mNickname = "";
        mLoginEmail = "";
        mSex = 0;
        mBirthday = "";
        mAvatarUrl = "";
        mSignature = "";
        // Province and city reset to -1, while a missing key during parsing gives 0, so code
        // comparing these fields against an empty value must allow for both.
        mProvince = -1;
        mCity = -1;
        mAreacd = "";
        mMobile = "";
        mNation = "";
        mEditUsername = false;
        mIsShadow = false;
        mSinaList = null;
        mQQList = null;
        mWeChatList = null;
    }
}
