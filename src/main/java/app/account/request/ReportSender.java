/*
 * Queues log reports on one background thread. sendLog posts interaction logs typed sso, and
 * reportError posts network-error logs typed net. Each LogSendTask builds a UserIntf.reportLog
 * form POST to a fixed report host and reads the reply. Tasks run one at a time in submission
 * order because the static executor has a single thread.
 */
package app.account.request;

import android.content.Context;

import net.jalvovia.request.FormPostRequest;
import net.jalvovia.request.TextFetcher;
import app.account.http.result.HttpResult;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.RequestBuilder;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送日志的组件
 *
 *
 */
public class ReportSender {

  /**
   * Shared by all calls, so reports are sent one after another in the order they were queued.
   */
  private static ExecutorService executor = Executors.newSingleThreadExecutor();


  /**
   * Description:发送正常的交互埋点日志
   */
  public static void sendLog(Context appContext, String logKey, JsonBody data) {
    sendLogAsync(appContext, "sso", logKey, data);
  }

  private static void sendLogAsync(Context appContext, String typeSSO, String logKey,
      JsonBody data) {
    executor.execute(new LogSendTask(appContext, typeSSO, logKey, data));
  }

  private static class LogSendTask implements Runnable {

    private Context appContext;

    private String logType;

    private String logKey;

    private JsonBody body;

    public LogSendTask(Context ctx, String logType, String logKey, JsonBody body) {
      this.appContext = ctx;
      this.logType = logType;
      this.logKey = logKey;
      this.body = body;
    }


    @Override
    public void run() {
      // Uses its own AppConfig with the report host and default key instead of any caller config.
      RequestBuilder builder =
          new RequestBuilder(appContext, new AppConfig("report.passport.example",
              AppConfig.getDefaultKey()), "UserIntf.reportLog");
      builder.addParam("log_type", logType);
      builder.addParam("log_key", logKey);
      // toJson runs on the executor thread, not the caller's, so the body is read only when the
      // task runs.
      builder.addParam("log_msg", body.toJson());

      FormPostRequest request = new FormPostRequest();
      request.setUrl(builder.getUrl());
      request.addHeader("Cookie", builder.getCookie());
      request.setParams(builder.getParams());
      HttpResult<String> result =
          new HttpResult<String>();
      TextFetcher tf = new TextFetcher(request);
      try {
        result.data = tf.readText();
        // Any Throwable from reading or decoding is caught, so the executor thread goes on to
        // later reports.
        result.data = builder.decodeResponse(result.data);
      } catch (Throwable e) {

      }
    }
  }

  /**
   * Description: 发送错误报文（网络异常）
   */
  public static void reportError(Context appContext, String logKey,final Map<String,String> params, Throwable error) {
    // Skips reports about the reportLog call itself, so a failing report cannot queue another
    // report. A null logKey throws here.
    if(logKey.equals("UserIntf.reportLog"))
      return;
    sendLogAsync(appContext, "net", logKey, new ErrorReportBody(params,error));
  }

  static class ErrorReportBody implements JsonBody {

    private Map<String,String> params;

    private Throwable error;

    public ErrorReportBody(Map<String,String> params, Throwable error) {
      this.params = params;
      this.error = error;
    }

    @Override
    public String toJson() {
      JSONObject json = new JSONObject();
      try {
        // Joins the cause chain's messages with |; for example, an error with message a caused by
        // one with message b gives "a|b". A null message becomes the text null.
        StringBuffer errorMsg = new StringBuffer(String.valueOf(error.getMessage()));
        Throwable cause = error;
        while ((cause = cause.getCause()) != null) {
          errorMsg.append("|").append(cause.getMessage());
        }
        json.put("errorMsg", errorMsg.toString());
        // Params are copied as top-level keys after errorMsg, so a param named errorMsg replaces
        // it.
        if (params != null && !params.isEmpty()) {
          for (Map.Entry<String, String> entry : params.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      } catch (Exception e) {
      }
      return json.toString();
    }

  }
}
