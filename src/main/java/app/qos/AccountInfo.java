/*
 * Holds one account's qid, q, t, account name and primary flag, plus a Bundle of string extras
 * such as avatar and nickname, and converts it to and from JSON and a Parcel. Both public
 * constructors go through setFields, which rejects an empty qid, q or t. The Parcel constructor
 * instead reads fields back in the order writeToParcel wrote them, without that check. Extras
 * become a nested "accountdata" JSON object of strings and are rebuilt by jsonToBundle. equals and
 * hashCode depend on qid alone.
 */
package app.qos;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户信息
 */
public class AccountInfo implements android.os.Parcelable {

    public String qid;      // qid

    public String q;        // q

    public String t;        // t

    public String account; // 账号

    public boolean primary;

    /**
     * setFields replaces a null argument with an empty Bundle.
     */
    private Bundle extras;  // 补充信息

    public AccountInfo(String account, String qid, String q, String t, boolean isPrimary, Bundle extras) {
        setFields(account, qid, q, t, isPrimary, extras);
    }

    private void setFields(String account, String qid, String q, String t, boolean isPrimary, Bundle extras) {
        this.account = account;
        this.qid = qid;
        this.q = q;
        this.t = t;
        this.primary = isPrimary;

        // Fields are assigned before this check, but a throwing constructor never hands back an
        // object; account alone may be empty.
        if (TextUtils.isEmpty(qid) || TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
            throw new IllegalArgumentException("Invalid parameters!");
        }

        if(extras != null){
            this.extras = extras;
        }
        else{
            this.extras = new Bundle();
        }
    }

    /**
     * 获取头像url
     */
    public String getAvatarUrl() {
        return getExtra("key_avatorurl");
    }

    /**
     * "1" when the user set an own avatar, "0" otherwise.
     */
    public String getAvatarFlag() {
        return getExtra("key_avatorflag");
    }

    /**
     * 获取昵称
     */
    public String getNickname() {
        return getExtra("key_nickname");
    }

    /**
     * 获取用户名
     */
    public String getUsername() {
        return getExtra("key_username");
    }

    /**
     * primary is not written, so a JSON round trip yields primary false. Any exception is
     * swallowed, and the result holds only the keys put before it.
     */
    public JSONObject toJson() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("qid", qid);
            jObj.put("q", q);
            jObj.put("t", t);
            jObj.put("account", account);

            jObj.put("accountdata", bundleToJson(extras));
        } catch (Throwable e) {
        }
        return jObj;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;

        if (!(o instanceof AccountInfo)) return false;

        AccountInfo inputAccount = (AccountInfo) o;

        // Two accounts with the same qid are equal whatever their other fields, and hashCode
        // matches this by using only qid. After setFields qid is non-null, since TextUtils.isEmpty
        // treats null as empty and throws.
        return this.qid.equals(inputAccount.qid);
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + qid.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor: account, qid, q,
        // t, primary as one byte, then extras.
        dest.writeString(this.account);
        dest.writeString(this.qid);

        dest.writeString(this.q);
        dest.writeString(this.t);

        dest.writeByte(this.primary ? (byte) 1 : (byte) 0);
        dest.writeBundle(this.extras);
    }

    public AccountInfo(JSONObject obj) {
        if (obj == null) {
            throw new IllegalArgumentException("Invalid parameters - JSONObject is null!");
        }

        // optString returns "" for a missing key, so a JSON object without qid, q or t makes
        // setFields throw IllegalArgumentException.
        String qid = obj.optString("qid");
        String q = obj.optString("q");
        String t = obj.optString("t");
        String account = obj.optString("account");

        JSONObject extraObject = obj.optJSONObject("accountdata");
        Bundle extras = jsonToBundle(extraObject);
        // An account built from JSON is never primary.
        setFields(account, qid, q, t, false, extras);
    }

    public String getAccount(){
        return this.account;
    }

    /**
     * 获取补充信息
     */
    public String getExtra(String key) {
        if(extras != null){
            return extras.getString(key);
        }

        return null;
    }

    /**
     * Unlike the other constructors this does not run setFields, so the empty-field check and the
     * empty-Bundle default are not applied.
     */
    protected AccountInfo(Parcel in) {
        this.account = in.readString();
        this.qid = in.readString();

        this.q = in.readString();
        this.t = in.readString();

        this.primary = in.readByte() != 0;
        this.extras = in.readBundle();
    }

    /**
     * Each value is read with getString, so the JSON carries the extras as strings; a null bundle
     * gives an empty object.
     */
    private JSONObject bundleToJson(Bundle bundle) throws JSONException {
        JSONObject jObj = new JSONObject();
        if (bundle == null) {
            return jObj;
        }

        for (String key : bundle.keySet()) {
            jObj.put(key, bundle.getString(key));
        }

        return jObj;
    }

    private Bundle jsonToBundle(JSONObject json) {
        Bundle bundle = new Bundle();

        if (json == null) {
            return bundle;
        }

        Iterator<String> itr = json.keys();
        if (itr == null) {
            return bundle;
        }

        while (itr.hasNext()) {
            String key = itr.next();
            // optString turns a non-string JSON value into its text, so 5 is stored as "5" and
            // every extra is a String.
            bundle.putString(key, json.optString(key));
        }
        return bundle;
    }

    public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel source) {
            return new AccountInfo(source);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };
}
