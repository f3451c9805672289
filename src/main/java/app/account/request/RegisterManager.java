/*
 * Registers an account by phone number with an SMS code. register checks the network and the SMS
 * code, builds a CommonAccount.register request of type 2, and runs the inner RegisterTask. The
 * task reads the manager's listener directly, checks it for null before each callback, and turns a
 * successful reply into a LoginResult for the account name given to register.
 */
package app.account.request;

import android.content.Context;
import android.text.TextUtils;

import net.jalvovia.request.HttpException;
import net.jalvovia.request.RequestInfo;
import app.account.http.task.StringTask;
import app.account.request.callback.AccountListener;
import app.account.request.model.LoginResult;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.RequestBuilder;
import app.account.request.rpc.response.AccountResponse;
import app.account.util.NetUtil;
import app.qos.crypto.PasswordCrypto;

/**
 * 手机注册管理
 */
public class RegisterManager {

  public RegisterManager(Context paramContext, AppConfig paramAppConfig,
                           AccountListener listener) {
    this.context = paramContext;
    this.config = paramAppConfig;
    this.listener = listener;
  }

  public void register(String userName,String password, String smsCode,
      String headType, String fields){

    if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
    }

    // Every listener call in this class is guarded, so with a null listener the report is skipped.
    if (!NetUtil.isNetworkAvailable(this.context)) {
      if (this.listener != null) {
        this.listener.onError(10002, 20100, null);
      }
      return;
    }

    // The SMS code is the only input checked for emptiness before the request is built.
    if (TextUtils.isEmpty(smsCode)) {
      if (this.listener != null) {
        this.listener.onError(10002, 20015, null);
      }
      return;
    }

    RequestBuilder builder = new RequestBuilder(this.context, this.config, "CommonAccount.register");
    builder.addParam("account", userName);
    builder.addParam("password", PasswordCrypto.encode(password));
    // Type 2 here differs from the type 8 that email registration sends to the same method name.
    builder.addParam("type", "2");

    builder.addParam("pwdmethod", "1");
    // 需要保持登录
    builder.addParam("is_keep_alive", "1");
    builder.addParam("smscode", smsCode);

    if (!TextUtils.isEmpty(fields)) {
      builder.addParam("fields", fields);
    }

    if (!TextUtils.isEmpty(headType)) {
      builder.addParam("head_type", headType);
    }
    RegisterTask localRegisterTask = new RegisterTask(this.context, builder,userName);
    localRegisterTask.execute();
  }


  /**
   * A non-static inner task, so it can reach the enclosing manager's listener; it keeps the
   * untrimmed account name for toLoginResult.
   */
  private class RegisterTask extends StringTask{

    private String account;

    public RegisterTask(Context paramContext, RequestInfo paramRequestInfo,String mAccount){
      super(paramContext, paramRequestInfo);
      this.account = mAccount;
    }

    @Override
    public void onError(Exception exception){
      // Maps an HttpException to its status code and any other exception to 20107, reported only
      // when a listener exists.
      if (listener != null) {
        int errorCode = 0;
        if ((exception instanceof HttpException)) {
          HttpException localHttpException = (HttpException)exception;
          errorCode = localHttpException.getCode();
        } else {
          errorCode = 20107;
        }
        listener.onError(10001, errorCode, exception.getMessage());
      }
    }

    @Override
    protected void onSuccess(String paramString){
      // Uses the no-argument AccountResponse constructor, unlike the data and user payload keys
      // chosen elsewhere.
      AccountResponse localAccountResponse = new AccountResponse();
      if (localAccountResponse.parse(paramString) && localAccountResponse.errorCode == 0) {
        // An empty payload and failed cookie parsing both report 20002.
        if (TextUtils.isEmpty(localAccountResponse.payload)) {
          if (listener != null) {
            listener.onError(10002, 20002, null);
          }
        } else if (!localAccountResponse.parseCookies(getCookies())) {
          if (listener != null) {
            listener.onError(10002, 20002, null);
          }
        } else {
          LoginResult localLoginResult = localAccountResponse.toLoginResult(this.account);
          if (listener != null) {
            listener.onSuccess(localLoginResult);
          }
        }
      } else {
        int i = localAccountResponse.errorCode;
        String str;
        // Codes 5010 and 5011 both call onNeedVerifyCode. Every other failure, including a parse
        // failure, reports its errorCode with the message or an empty string.
        if ((i != 5010) && (5011 != i)) {
          if (!TextUtils.isEmpty(localAccountResponse.errorMsg)) {
            str = localAccountResponse.errorMsg;
          } else {
            str = "";
          }
          if (listener != null) {
            listener.onError(10000, i, str);
          }
        } else if (listener != null) {
          listener.onNeedVerifyCode();
        }
      }
    }

  }

  private Context context;

  private AppConfig config;

  private AccountListener listener;
}
