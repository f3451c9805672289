/*
 * Sets up phone-number login for the 360 account SDK. init stores the app key and secret,
 * initializes AppConfig and ResourceManager, then starts a cloud check. registerAuthPlatforms
 * stores the WeChat and three carrier one-key credentials and registers each platform with
 * AuthApi. The cloud check runs a pre-check for each carrier type the server enables and writes
 * the results into static availability flags and number fields. startPhoneLogin reads those flags
 * and launches the first usable carrier login, falling back to SMS login. The probes read the ids
 * saved by registerAuthPlatforms, so that call must come before init or the probes receive null
 * ids.
 */
package com.q360.app.qihu_app_utils.auth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.q360.app.qihu_app_utils.QihuAppUtilsPlugin;
import com.q360.app.qihu_app_utils.RouterActivity;
import com.qihoo.socialize.AuthApi;
import com.qihoo.socialize.Weixin;
import com.qihoo.socialize.handler.UsercenterWxHandler;
import com.qihoo.socialize.quick.base.QucQuickCloudCheck;
import com.qihoo.socialize.quick.ct.CTCheckTools;
import com.qihoo.socialize.quick.ct.CTLogin;
import com.qihoo.socialize.quick.ct.CTLoginHandler;
import com.qihoo.socialize.quick.cu.CUCheckTools;
import com.qihoo.socialize.quick.cu.CULogin;
import com.qihoo.socialize.quick.cu.CULoginHandler;
import com.qihoo.socialize.quick.login.CmCheckTools;
import com.qihoo.socialize.quick.login.CmLogin;
import com.qihoo.socialize.quick.login.CmLoginHandler;
import app.account.request.rpc.AppConfig;
import com.qihoo360.accounts.config.ResourceManager;
import com.qihoo360.accounts.ui.AccountPageLauncher;
import com.qihoo360.accounts.ui.base.helper.LoginPageArgs;
import com.qihoo360.accounts.ui.loginview.ViewTypeRegistry;

import java.util.HashSet;

/**
 * 一键登录Helper
 */
public class QuickLoginHelper {
    /**
     * Kept from init only when both values are non-empty; AppConfig is initialized with these same
     * values.
     */
    private static String appKey;
    private static String appSecret;
    private static String wxAppId;

    /**
     * Each carrier pair is stored by registerAuthPlatforms only when both id and secret are
     * non-empty; otherwise the pair keeps its earlier value, which is null at start.
     */
    private static String cmAppId;
    private static String cmAppSecret;

    private static String ctAppId;
    private static String ctAppSecret;

    private static String cuAppId;
    private static String cuAppSecret;

    /**
     * Package-level accessors that the carrier probes in checkCloudLogin use to read the stored
     * ids and secrets.
     */
    static String getCtAppId() {
        return ctAppId;
    }

    static String getCtAppSecret() {
        return ctAppSecret;
    }

    /**
     * Availability flags stay false until a carrier probe reports success, and each later probe
     * result overwrites them; tryOneKeyLogin reads them to pick the login path.
     */
    private static boolean ctAvailable;

    static String getCmAppId() {
        return cmAppId;
    }

    private static boolean cmAvailable;
    static String getCuAppId() {
        return cuAppId;
    }

    private static boolean cuAvailable;

    /**
     * @param ctx
     * @param appKey    一键登录分配给开发者的 AppKey
     * @param appSecret 一键登录分配给开发者的 AppSecret
     */
    public static void init(Context ctx, String appKey, String appSecret) {
        if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret)) {
            QuickLoginHelper.appKey = appKey;
            QuickLoginHelper.appSecret = appSecret;
            // ctx must be an Application instance, or this cast throws ClassCastException. When
            // either key is empty, neither AppConfig nor ResourceManager is initialized here.
            AppConfig.initialize((Application) ctx, QuickLoginHelper.appKey, QuickLoginHelper.appSecret);
            ResourceManager.init(ctx);
        }
        // The cloud check runs even when the keys were empty and AppConfig was not initialized
        // here.
        QuickLoginHelper.checkCloudLogin(ctx);
    }

    /**
     * 注册登录插件
     *
     * @param ctx
     * @param wxAppId     微信登录分配给开发者的 AppID, 用以识别不同开发者
     * @param cmAppId     中国移动一键登录分配给开发者的 AppID, 用以识别不同开发者
     * @param cmAppSecret 中国移动一键登录分配给开发者的 AppSecret
     * @param ctAppId     中国电信一键登录分配给开发者的 AppID, 用以识别不同开发者
     * @param ctAppSecret 中国电信一键登录分配给开发者的 AppSecret
     * @param cuAppId     中国联通一键登录分配给开发者的 AppID, 用以识别不同开发者
     * @param cuAppSecret 中国联通一键登录分配给开发者的 AppSecret
     */
    public static void registerAuthPlatforms(Context ctx, String wxAppId,
                                             String cmAppId, String cmAppSecret,
                                             String ctAppId, String ctAppSecret,
                                             String cuAppId, String cuAppSecret) {
        // Each platform is checked and registered on its own, so any subset can be enabled. The
        // name "weixin" is the same type that startPhoneLogin later removes from every login view.
        if (!TextUtils.isEmpty(wxAppId)) {
            QuickLoginHelper.wxAppId = wxAppId;
            AuthApi.get(ctx).registCustomAuthPlatform("weixin", new Weixin(QuickLoginHelper.wxAppId), UsercenterWxHandler.class.getName());
        }
        if (!TextUtils.isEmpty(cmAppId) && !TextUtils.isEmpty(cmAppSecret)) {
            QuickLoginHelper.cmAppId = cmAppId;
            QuickLoginHelper.cmAppSecret = cmAppSecret;
            AuthApi.get(ctx).registCustomAuthPlatform("cm_login", new CmLogin(cmAppId, cmAppSecret), CmLoginHandler.class.getName(), false);
        }
        if (!TextUtils.isEmpty(ctAppId) && !TextUtils.isEmpty(ctAppSecret)) {
            QuickLoginHelper.ctAppId = ctAppId;
            QuickLoginHelper.ctAppSecret = ctAppSecret;
            AuthApi.get(ctx).registCustomAuthPlatform("ct_login", new CTLogin(ctAppId, ctAppSecret), CTLoginHandler.class.getName(), false);
        }
        if (!TextUtils.isEmpty(cuAppId) && !TextUtils.isEmpty(cuAppSecret)) {
            QuickLoginHelper.cuAppId = cuAppId;
            QuickLoginHelper.cuAppSecret = cuAppSecret;
            AuthApi.get(ctx).registCustomAuthPlatform("cu_login", new CULogin(cuAppId, cuAppSecret), CULoginHandler.class.getName(), false);
        }
    }

    /**
     * Asks the cloud check which one-key types to offer. onCloudShow starts the pre-check of each
     * listed carrier, while onCloudHide and onCloudError leave every flag as it was. Results
     * arrive through callbacks, so a login started before a carrier's callback has arrived finds
     * that carrier's flag still false.
     */
    private static void checkCloudLogin(final Context ctx) {
        QucQuickCloudCheck.cloudCheck(ctx, new QucQuickCloudCheck.CloudCheckListener() {
            @Override
            public void onCloudShow(HashSet<QucQuickCloudCheck.Type> typeHashSet) {
                if (typeHashSet.contains(QucQuickCloudCheck.Type.CTLogin)) {
                    CTCheckTools.doCTPre(ctx, getCtAppId(), getCtAppSecret(), new CTCheckTools.CTLoginCheckListener() {
                        @Override
                        public void onResult(boolean b, String number, String debugMsg) {
                            // The number is replaced only on success. After a later failure the
                            // old number remains, but the flag is false, so tryOneKeyLogin does
                            // not use it.
                            ctAvailable = b;
                            if (b) {
                                ctNumber = number;
                            }
                        }
                    });
                }
                if (typeHashSet.contains(QucQuickCloudCheck.Type.CMLogin)) {
                    CmCheckTools.doCmNetworkType(ctx, getCmAppId(), cmAppSecret, new CmCheckTools.CmCheckListener() {
                        @Override
                        public void onResult(boolean b, String number, String debugMsg) {
                            cmAvailable = b;
                            if (b) {
                                cmNumber = number;
                            }
                        }
                    });
                }
                if (typeHashSet.contains(QucQuickCloudCheck.Type.CULogin)) {
                    int apiLevel = android.os.Build.VERSION.SDK_INT;
                    // The CU pre-check runs only on API level 22 and above; on 21 or lower
                    // cuAvailable stays false and CU login is never offered.
                    if (apiLevel > 21) {
                        CUCheckTools.doCUPre(ctx, getCuAppId(), cuAppSecret, new CUCheckTools.CULoginCheckListener() {
                            @Override
                            public void onResult(boolean b, String number, String debugMsg) {
                                cuAvailable = b;
                                if (b) {
                                    cuNumber = number;
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onCloudHide() {
            }

            @Override
            public void onCloudError(int i, int i1, String s) {
            }
        });
    }

    /**
     * Builds one argument bundle for a phone-only login page and shares it between the one-key
     * attempt and the SMS fallback. The registry is reset first, then the social types and
     * "default_360" in the phone-password view are removed, so earlier registry changes do not
     * carry into this page.
     */
    public static void startPhoneLogin(final Activity activity, String licenseUrl, String privacyUrl, String desc) {
        ViewTypeRegistry.getInstance().reset();
        ViewTypeRegistry.getInstance().removeTypeFromAllViews("weixin");
        ViewTypeRegistry.getInstance().removeTypeFromAllViews("qq");
        ViewTypeRegistry.getInstance().removeTypeFromAllViews("Sina");
        ViewTypeRegistry.getInstance().removeLoginType("qihoo_account_phone_pwd_login_view", "default_360");

        LoginPageArgs builderParams = new LoginPageArgs();
        builderParams.setFullPage(true);
        builderParams.setAddEmail(0xFF);
        builderParams.setHideAccountLogin(true);

        builderParams.setBindMobileTitle("绑定手机号");//绑定手机号界面标题
        builderParams.setLoginTitle("登录/注册");//用户名密码界面标题
        builderParams.setPhonePwdLoginTitle("手机密码登录");//手机号密码界面标题
        builderParams.setPhoneLoginTitle("手机短信登录");//短信界面标题

        // The same desc text becomes the subtitle of the SMS page, the login page and the Umc
        // login page.
        builderParams.setPhoneLoginSubTitle(desc);//短信界面副标题
        builderParams.setLoginSubTitle(desc);
        builderParams.setUmcLoginSubTitle(desc);

        builderParams.setOnlyPhoneLogin(true);//只有手机登录

        builderParams.setAgreementUrls(licenseUrl, privacyUrl);//用户协议和隐私协议
        Bundle bundle = builderParams.build();
        // A false result means no carrier is flagged available, so the SMS login page opens with
        // the same bundle.
        boolean oneKeySuccess = tryOneKeyLogin(activity, bundle);
        if (!oneKeySuccess) {
            AccountPageLauncher.startSmsPhoneLogin(activity, bundle, new QihuAppUtilsPlugin.AccountLoginListener());
        }
    }

    /**
     * Prefetched numbers written by the probe callbacks and passed to the matching carrier
     * launcher.
     */
    private static String ctNumber;
    private static String cmNumber;
    private static String cuNumber;

    /**
     * Tries the carriers in the fixed order CT, CM, CU and launches only the first flagged one,
     * each with a new AccountLoginListener. For example, with CM and CU both available, only the
     * CM login starts. Returns false when no flag is set.
     */
    private static boolean tryOneKeyLogin(Activity activity, Bundle bundle) {
        if (ctAvailable) {//尝试中国电信登录
            AccountPageLauncher.startCtLogin(activity, bundle, ctNumber, new QihuAppUtilsPlugin.AccountLoginListener(), 161);
            return true;
        }
        if (cmAvailable) {//尝试中国移动登录
            AccountPageLauncher.startCmLogin(activity, bundle, cmNumber, new QihuAppUtilsPlugin.AccountLoginListener(), 161);
            return true;
        }
        if (cuAvailable) {//尝试中国联通登录
            AccountPageLauncher.startCuLogin(activity, bundle, cuNumber, new QihuAppUtilsPlugin.AccountLoginListener(), 161);
            return true;
        }
        return false;
    }

    /**
     * Starts RouterActivity from the given activity, with both strings attached as extras.
     */
    public static void openRouter(Activity activity, String q, String t) {
        Intent intent = new Intent(activity, RouterActivity.class);
        // RouterActivity reads the tokens back under "q" and "t".
        intent.putExtra("q", q);
        intent.putExtra("t", t);
        activity.startActivity(intent);
    }
}
