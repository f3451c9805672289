/*
 * Starts a captcha fetch by building a UserIntf.getCaptcha request, adding the configured captcha
 * type when it is not -1, and running a CaptchaTask that delivers the image and its sc cookie to
 * the stored callback.
 */
package app.account.request;

import android.content.Context;

import app.account.AccountConfig;
import app.account.request.callback.CaptchaCallback;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.RequestBuilder;

import java.util.ArrayList;

public class CaptchaManager {

  public CaptchaManager(Context paramContext, AppConfig paramAppConfig,
      CaptchaCallback paramIGetCaptcha) {
    this.context = paramContext;
    this.config = paramAppConfig;
    this.listener = paramIGetCaptcha;
  }

  public final void fetchCaptcha() {
    RequestBuilder localRequestBuilder =
        new RequestBuilder(this.context, this.config, "UserIntf.getCaptcha");

    int captchaType = AccountConfig.getCaptchaType();
    if (captchaType != -1) {
      localRequestBuilder.addParam("type", String.valueOf(captchaType));
    }
    // Names the cookie that the task should keep; CaptchaTask reads sc from the reply's cookies.
    ArrayList<String> localArrayList = new ArrayList<String>();
    localArrayList.add("sc");
    CaptchaTask localCaptchaTask =
        new CaptchaTask(this, this.context, localRequestBuilder, localArrayList);
    localCaptchaTask.execute();
    return;
  }

  private final Context context;

  private final AppConfig config;

  final CaptchaCallback listener;
}
