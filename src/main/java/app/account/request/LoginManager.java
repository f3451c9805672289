/*
 * Logs a user in either by user name and password or by phone and SMS code. Both public methods
 * lead into login, which validates input, builds a UserIntf.login request and runs a LoginTask.
 * The task hands the raw reply and cookies back to handleLoginResponse, which maps server codes
 * onto LoginCallback: verification code, captcha, email activation, check failure, error or
 * success.
 */
package app.account.request;

import android.content.Context;
import android.text.TextUtils;

import app.account.request.callback.LoginCallback;
import app.account.request.model.LoginResult;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.RequestBuilder;
import app.account.request.rpc.response.AccountResponse;
import app.account.util.NetUtil;
import app.qos.crypto.PasswordCrypto;

import java.util.Map;

/**
 * Description: 本类用来处理帐号登录相关任务。包括用户名密码登录，手机动态密码登录。 其中登陆回调的实例化由调用者指定。
 */
public class LoginManager {

    /**
     * listener 不能为空，否则抛出 NullPointerException。
     */
    public LoginManager(Context context, AppConfig config,
                          LoginCallback listener) {
        this.context = context;
        this.config = config;
        this.listener = listener;
        if (listener == null) {
            throw new NullPointerException("listener is Null!");
        }
    }

    /**
     * Description: 核心的登录方法。
     */
    private final void login(String username, String password, String phone_verify_code, String sc, String uc,
                               boolean ignore_captcha, String head_type, String sec_type, String fields) {
        // 输入参数预先检测.
        // 当密码和手机验证码都空的情况下，判定为非法参数。
        // 校验与回调使用去除空格后的用户名，请求参数中的用户名原样提交
        String trimmedName = username.trim();
        // The network check comes before validation, so an offline call with empty input reports
        // 20100, not 20015. username.trim() above runs first and throws on a null username.
        if (!NetUtil.isNetworkAvailable(this.context)) {
            this.listener.onError(10001, 20100, null, null);
            return;
        }
        // 分别针对不同的登陆方式进行非法参数的过滤
        boolean inputModeLegal = !TextUtils.isEmpty(trimmedName)
            && (!TextUtils.isEmpty(password) || !TextUtils.isEmpty(phone_verify_code))
            && !TextUtils.isEmpty(head_type);
        // Input is legal with a nonblank trimmed name, at least one of password or SMS code, and a
        // head type. For example, loginByPhone passes an empty password and relies on the SMS
        // code.
        if (!inputModeLegal) {
            this.listener.onError(10002, 20015, null, null);
            return;
        }

        // An sc without uc is rejected with 20016; a uc without sc passes and is simply not sent.
        if (!TextUtils.isEmpty(sc) && TextUtils.isEmpty(uc)) {
            this.listener.onError(10002, 20016, null,
                null);
            return;
        }

        // 构造请求参数.
        // init user param
        RequestBuilder builder = new RequestBuilder(this.context, this.config, "UserIntf.login");
        builder.addParam("username", username);
        // An empty password or SMS code is left out, so loginByPhone sends only smscode and
        // loginByUsername sends only password.
        if (!TextUtils.isEmpty(password)) {
            builder.addParam("password", PasswordCrypto.encode(password));
        }
        if (!TextUtils.isEmpty(phone_verify_code)) {
            builder.addParam("smscode", phone_verify_code);
        }

        // init other params.
        if (TextUtils.isEmpty(fields)) {
            builder.addParam("fields", "qid,username,nickname,loginemail,head_pic,mobile");
        } else {
            builder.addParam("fields", fields);
        }
        // sec_type
        builder.addParam("sec_type", sec_type);
        builder.addParam("head_type", head_type);
        builder.addParam("is_keep_alive", "1");
        // ignore_captcha is sent only when true; both public entry points pass false.
        if (ignore_captcha) {
            builder.addParam("ignore_captcha", "1");
        }
        // 添加sc和uc
        if (!TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            builder.addParam("sc", sc);
            builder.addParam("uc", uc);
        }
        LoginTask localLoginTask = new LoginTask(this,
            this.context, builder, trimmedName);
        localLoginTask.execute();
    }

    /**
     * Called by LoginTask on success with the trimmed username. The order of checks matters: 5010,
     * 5011, 20000/20005 and 155000 each return before the generic nonzero error branch.
     */
    final void handleLoginResponse(String username, String result, Map<String, String> cookie) {
        if (TextUtils.isEmpty(result)) {
            this.listener.onError(10002, 20001, null, null);
            return;
        }

        // Reads the payload from the user key; an empty reply and an unparseable reply both report
        // 20001.
        AccountResponse localAccountResponse = new AccountResponse("user");
        if (!localAccountResponse.parse(result)) {
            this.listener.onError(10002, 20001, null, null);
            return;
        }
        if (5010 == localAccountResponse.errorCode) {
            this.listener.onNeedVerifyCode();
            return;
        }
        if (5011 == localAccountResponse.errorCode) {
            this.listener.onNeedCaptcha();
            return;
        }
        if (20000 == localAccountResponse.errorCode
            || 20005 == localAccountResponse.errorCode) {
            // optString returns an empty string when loginEmail or mailHostUrl is absent.
            this.listener.onNeedActivateEmail(localAccountResponse.json.optString("loginEmail"),
                localAccountResponse.json.optString("mailHostUrl"));
            return;
        }

        if (155000 == localAccountResponse.errorCode) {
            this.listener.onCheckFailed(localAccountResponse.errorCode, localAccountResponse.errorMsg, localAccountResponse.json);
            return;
        }

        if (0 != localAccountResponse.errorCode) {
            // Unlike the other errors here, server errors carry the parsed JSON as the fourth
            // argument.
            this.listener.onError(10000, localAccountResponse.errorCode,
                localAccountResponse.errorMsg, localAccountResponse.json);
        } else {
            // 验证返回数据
            if (TextUtils.isEmpty(localAccountResponse.payload)) {
                this.listener.onError(10002,
                    20001, null, null);
            } else {
                // Success needs both a nonempty payload and parseable cookies; a cookie failure
                // reports 20002, while a missing payload reports 20001.
                if (!localAccountResponse.parseCookies(cookie)) {/* 出错 */
                    this.listener.onError(10002, 20002, null, null);
                } else {
                    LoginResult localLoginResult = localAccountResponse.toLoginResult(username);

                    this.listener.onSuccess(localLoginResult);
                }
            }
        }
    }

    /**
     * Description:用户名密码登陆
     */
    public final void loginByUsername(String username, String password,
                                        String sc, String uc, String head_type, String sec_type, String fields) {
        // Passes an empty SMS code, so login requires a password.
        login(username, password, "", sc, uc, false, head_type, sec_type, fields);
    }

    /**
     * Description: 手机登录
     */
    public final void loginByPhone(String phone_number,String phone_verify_code,
                                     String sc, String uc, String head_type, String sec_type, String fields) {
        // Passes an empty password, so the SMS code alone must satisfy validation and no password
        // parameter is sent.
        login(phone_number,"", phone_verify_code, sc, uc, false, head_type, sec_type, fields);
    }

    // 运行时上下文
    private final Context context;
    private final AppConfig config;
    // 事件回调
    final LoginCallback listener;
}
