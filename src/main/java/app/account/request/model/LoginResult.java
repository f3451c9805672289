package app.account.request.model;

import android.os.Bundle;

import app.qos.AccountInfo;

/**
 * A logged-in user as the account server returned it: the user's fields, the Q/T tokens and the
 * security-check flags.
 */
public class LoginResult implements ResultData {

    /**
     * The name shown for the account (as typed, or a masked phone).
     */
    public String account;

    /**
     * The name pages show for the user: nickname, username or masked phone.
     */
    public String displayName;

    /**
     * The platform the user signed in with ("cm_login", "weixin" ...), when not the account
     * server's own.
     */
    public String platform;

    public String qid;

    public String username;

    public String nickname;

    public String email;

    public String mobile;

    public String avatarUrl;

    /**
     * True when the user set an own avatar.
     */
    public boolean avatarFlag;

    public String qCookie;

    public String tCookie;

    public boolean checkBindMobile;

    public boolean needBindMobile;

    public boolean checkMobileVerify;

    public boolean needMobileVerify;

    public boolean forceModifyPwd;

    /**
     * The account record kept for this login; throws when qid, Q or T is empty.
     */
    @Override
    public AccountInfo getData() {
        Bundle extras = new Bundle();
        extras.putString("key_username", username);
        extras.putString("key_nickname", nickname);
        extras.putString("key_avatorurl", avatarUrl);
        extras.putString("key_avatorflag", avatarFlag ? "1" : "0");
        return new AccountInfo(account, qid, qCookie, tCookie, false, extras);
    }
}
