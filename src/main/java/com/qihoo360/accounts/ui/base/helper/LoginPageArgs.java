/*
 * Builds the argument Bundle for the login pages with chained setters. Values held in fields are
 * copied into the Bundle only when build runs: first page, add_email, add_mobile, the last-account
 * and oversea switches, social-login options, head icon size, field lists and register way.
 * Titles, URLs and display switches are written straight into the Bundle by their setters. build
 * returns the same Bundle each time, so later setter calls change a Bundle that has already been
 * handed out.
 */
package com.qihoo360.accounts.ui.base.helper;

import android.os.Bundle;
import android.text.TextUtils;

public class LoginPageArgs {

    /**
     * Field defaults. Only addEmail has a setter, so every other field reaches the Bundle with the
     * value given here.
     */
    private String firstPage = "qihoo_account_sms_phone_login_view";
    private int addEmail = 0xFF;
    private int addMobile = 0xFF0F;
    private boolean showLastAccount = true;
    private boolean supportOverseaType = true;
    private String socializeSetUserInfo = "0";
    private String socializeShowView = "2";
    private String headIconSize = "q";
    private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
    private String oauthUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
    private String registerFirstWay = "pri_mobile_reg";

    private Bundle bundle = new Bundle();

    /**
     * Copies the field-held values into the shared Bundle; each build rewrites these same keys
     * with the current field values.
     */
    private void fillBundle() {
        bundle.putString("qihoo_account_first_page", firstPage);
        bundle.putInt("add_email", addEmail);
        bundle.putInt("add_mobile", addMobile);
        bundle.putBoolean("show_last_account", showLastAccount);
        bundle.putBoolean("support_oversea_type", supportOverseaType);
        bundle.putString("socialize_login_set_userinfo", socializeSetUserInfo);
        bundle.putString("socialize_login_set_userinfo_showview", socializeShowView);
        bundle.putString("user_head_icon_size", headIconSize);
        bundle.putString("user_info_fields", userInfoFields);
        bundle.putString("oauth_user_info_fields", oauthUserInfoFields);
        bundle.putString("qihoo_accounts_account_register_first_way", registerFirstWay);
    }

    public LoginPageArgs setAddEmail(int addEmail) {
        // Takes effect only at build, unlike the title setters, which write into the Bundle at
        // once.
        this.addEmail = addEmail;
        return this;
    }

    public LoginPageArgs setLoginTitle(String title) {
        // A null title is ignored and keeps any earlier value, while an empty string is stored as
        // given. The other title and subtitle setters behave the same way.
        if (title == null) {
            return this;
        }
        bundle.putString("qihoo_accounts_account_login_title", title);
        return this;
    }

    public LoginPageArgs setPhonePwdLoginTitle(String title) {
        if (title == null) {
            return this;
        }
        bundle.putString("qihoo_accounts_phone_pwd_login_title", title);
        return this;
    }

    public LoginPageArgs setPhoneLoginSubTitle(String subTitle) {
        if (subTitle == null) {
            return this;
        }
        bundle.putString("qihoo_account_phone_login_page_sub_title", subTitle);
        return this;
    }

    public LoginPageArgs setPhoneLoginTitle(String title) {
        if (title == null) {
            return this;
        }
        bundle.putString("qihoo_account_phone_login_page_title", title);
        return this;
    }

    public LoginPageArgs setUmcLoginSubTitle(String subTitle) {
        if (subTitle == null) {
            return this;
        }
        bundle.putString("qihoo_accounts_umc_login_sub_title", subTitle);
        return this;
    }

    public LoginPageArgs setLoginSubTitle(String subTitle) {
        if (subTitle == null) {
            return this;
        }
        bundle.putString("qihoo_accounts_account_login_sub_title", subTitle);
        return this;
    }

    public LoginPageArgs setHideAccountLogin(boolean hideAccountLogin) {
        bundle.putBoolean("qihoo_account_is_hide_account_login", hideAccountLogin);
        return this;
    }

    public LoginPageArgs setOnlyPhoneLogin(boolean onlyPhoneLogin) {
        bundle.putBoolean("qihoo_account_is_only_phone_login", onlyPhoneLogin);
        return this;
    }

    public LoginPageArgs setFullPage(boolean fullPage) {
        bundle.putBoolean("qihoo_account_is_full_page", fullPage);
        return this;
    }

    public LoginPageArgs setForceShowBack() {
        bundle.putBoolean("qihoo_account_force_show_back", true);
        return this;
    }

    public LoginPageArgs setAgreementUrls(String licenseUrl, String privacyUrl) {
        // Empty or null URLs are skipped, but white_url is set to true in every case, even when
        // neither URL was stored.
        if (!TextUtils.isEmpty(licenseUrl)) {
            bundle.putString("qihoo_account_license_url", licenseUrl);
        }
        if (!TextUtils.isEmpty(privacyUrl)) {
            bundle.putString("qihoo_account_privacy_url", privacyUrl);
        }
        bundle.putBoolean("white_url", true);
        return this;
    }

    public LoginPageArgs setBindMobileTitle(String title) {
        if (title == null) {
            return this;
        }
        bundle.putString("qihoo_account_bind_mobile_page_title", title);
        return this;
    }

    public LoginPageArgs setHideCloseImg(boolean hideCloseImg) {
        bundle.putBoolean("qihoo_account_is_hide_close_img", hideCloseImg);
        return this;
    }

    /**
     * Each call fills and returns the one Bundle this builder owns, not a copy.
     */
    public Bundle build() {
        fillBundle();
        return bundle;
    }
}
