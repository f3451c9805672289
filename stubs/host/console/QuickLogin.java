// Plays the account plugin's qihu_app_utils init and jumpToLogin the way QuickLoginHelper does them,
// until the plugin is registered (it waits for the settings screens): init registers the sign-in
// platforms, asks the account server which carriers' one-tap logins to offer and pre-checks those;
// jump opens the first carrier page (ct, cm, cu) whose pre-check found the number, else the SMS
// page. page opens any account page. What the pages end with is reported as "login ..." events.
package console;

import android.app.Application;
import android.os.Bundle;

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
import com.qihoo360.accounts.config.ResourceManager;
import com.qihoo360.accounts.ui.AccountPageLauncher;
import com.qihoo360.accounts.ui.base.BasePageActivity;
import com.qihoo360.accounts.ui.base.PageCallback;
import com.qihoo360.accounts.ui.base.helper.LoginPageArgs;
import com.qihoo360.accounts.ui.loginview.ViewTypeRegistry;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.account.request.model.LoginResult;
import app.account.request.model.ResultData;
import app.account.request.rpc.AppConfig;

public class QuickLogin {
    private static Host host;
    private final Set<String> available = new HashSet<>();
    private String number;
    /** The cloud check and pre-checks not answered yet. */
    private int checking;

    /** What the plugin's login listener hears, reported. */
    public static class Outcome implements PageCallback {
        public boolean handleCode(int type, int code, String message) {
            host.report("login error " + code + " " + message);
            return false;
        }

        public boolean handleResult(BasePageActivity activity, ResultData result) {
            LoginResult user = (LoginResult) result;
            host.report("login qid=" + user.qid + " mobile=" + user.mobile + " q=" + user.qCookie);
            return false;
        }

        public boolean handleErrorCode(int type, int code, String message) {
            return false;
        }

        public boolean handleErrorResult(BasePageActivity activity, ResultData result) {
            return false;
        }
    }

    public QuickLogin(Host host) {
        QuickLogin.host = host;
    }

    /** init {src, app_secret, wx_app_id, ct_app_id, ct_app_secret, cm_app_id, cm_app_key, cu_app_id, cu_app_secret}. */
    public void init(Map<String, String> a) {
        Application app = (Application) host.top().getApplicationContext();
        AppConfig.initialize(app, a.get("src"), a.get("app_secret"));
        ResourceManager.init(app);
        AuthApi api = AuthApi.get(app);
        api.registCustomAuthPlatform("weixin", new Weixin(a.get("wx_app_id")), UsercenterWxHandler.class.getName());
        api.registCustomAuthPlatform("cm_login", new CmLogin(a.get("cm_app_id"), a.get("cm_app_key")), CmLoginHandler.class.getName(), false);
        api.registCustomAuthPlatform("ct_login", new CTLogin(a.get("ct_app_id"), a.get("ct_app_secret")), CTLoginHandler.class.getName(), false);
        api.registCustomAuthPlatform("cu_login", new CULogin(a.get("cu_app_id"), a.get("cu_app_secret")), CULoginHandler.class.getName(), false);
        checking = 1;
        QucQuickCloudCheck.cloudCheck(app, new QucQuickCloudCheck.CloudCheckListener() {
            @Override
            public void onCloudShow(HashSet<QucQuickCloudCheck.Type> types) {
                checking += types.size() - 1;
                if (types.contains(QucQuickCloudCheck.Type.CTLogin)) {
                    CTCheckTools.doCTPre(app, a.get("ct_app_id"), a.get("ct_app_secret"), (ok, found, why) -> checked("ct", ok, found, why));
                }
                if (types.contains(QucQuickCloudCheck.Type.CMLogin)) {
                    CmCheckTools.doCmNetworkType(app, a.get("cm_app_id"), a.get("cm_app_key"), (ok, found, why) -> checked("cm", ok, found, why));
                }
                if (types.contains(QucQuickCloudCheck.Type.CULogin)) {
                    CUCheckTools.doCUPre(app, a.get("cu_app_id"), a.get("cu_app_secret"), (ok, found, why) -> checked("cu", ok, found, why));
                }
            }

            @Override
            public void onCloudHide() {
                checking--;
                host.report("onetap none offered");
            }

            @Override
            public void onCloudError(int code, int subCode, String message) {
                checking--;
                host.report("onetap error " + message);
            }
        });
        // They answer on the app's request threads, which the host does not see: wait for them.
        for (int i = 0; checking > 0 && i < 20; i++) {
            host.idle();
        }
    }

    private void checked(String carrier, boolean ok, String found, String why) {
        checking--;
        if (ok) {
            available.add(carrier);
            number = found;
        } else {
            available.remove(carrier);
        }
        host.report("onetap " + carrier + " " + (ok ? found : "failed " + why));
    }

    /** jumpToLogin {user_url, privacy_url, sub_title}. */
    public void jump(Map<String, String> a) {
        ViewTypeRegistry.getInstance().reset();
        for (String type : new String[] {"weixin", "qq", "Sina"}) {
            ViewTypeRegistry.getInstance().removeTypeFromAllViews(type);
        }
        ViewTypeRegistry.getInstance().removeLoginType("qihoo_account_phone_pwd_login_view", "default_360");
        Bundle args = new LoginPageArgs().setFullPage(true).setHideAccountLogin(true).setPhoneLoginTitle("手机短信登录")
                .setPhoneLoginSubTitle(a.get("sub_title")).setUmcLoginSubTitle(a.get("sub_title")).setOnlyPhoneLogin(true)
                .setAgreementUrls(a.get("user_url"), a.get("privacy_url")).build();
        if (available.contains("ct")) {
            AccountPageLauncher.startCtLogin(host.top(), args, number, new Outcome(), 161);
        } else if (available.contains("cm")) {
            AccountPageLauncher.startCmLogin(host.top(), args, number, new Outcome(), 161);
        } else if (available.contains("cu")) {
            AccountPageLauncher.startCuLogin(host.top(), args, number, new Outcome(), 161);
        } else {
            AccountPageLauncher.startSmsPhoneLogin(host.top(), args, new Outcome());
        }
    }

    /** Opens the account page of that key, with the login page arguments given (strings, booleans). */
    public void page(String key, Map<String, Object> a) {
        Bundle args = new LoginPageArgs().build();
        for (Map.Entry<String, Object> arg : a.entrySet()) {
            if (arg.getValue() instanceof Boolean) {
                args.putBoolean(arg.getKey(), (Boolean) arg.getValue());
            } else {
                args.putString(arg.getKey(), String.valueOf(arg.getValue()));
            }
        }
        host.top().startActivity(AccountPageLauncher.createPageIntent(host.top(), args, new Outcome(), key));
    }
}
