/*
 * Receives captcha image bytes for CaptchaManager and passes them, with the sc cookie value, to
 * the manager's callback; failures report an HTTP status code or 20107.
 */
package app.account.request;

import android.content.Context;

import net.jalvovia.request.HttpException;
import net.jalvovia.request.RequestInfo;
import app.account.http.task.ByteArrayTask;
import app.account.request.model.CaptchaData;

import java.util.ArrayList;
import java.util.Map;

class CaptchaTask extends ByteArrayTask {

  CaptchaTask(CaptchaManager manager, Context ctx, RequestInfo r, ArrayList list) {
    super(ctx, r, list);
    this.manager = manager;
  }

  @Override
  public void onError(Exception e) {
    int errorCode = 0;
    if (e instanceof HttpException) {
      HttpException he = (HttpException) e;
      errorCode = he.getCode();
    } else {
      errorCode = 20107;
    }
    manager.listener.onCaptchaError(errorCode);
  }

  @Override
  protected void onSuccess(byte[] result) {
    CaptchaData data = new CaptchaData();
    data.image = result;

    Map<String, String> cookie = getCookies();
    // Map.get returns null when the reply carried no sc cookie, so data.sc can be null.
    data.sc = cookie.get("sc");
    manager.listener.onCaptchaSuccess(data);
  }

  final CaptchaManager manager;
}
