/*
 * Validates the head-shot upload arguments and the network state, then builds a
 * UserIntf.modifyUserHeadShot request authenticated by qid and token cookies and runs a
 * HeadShotUploadTask with the image stream.
 */
package app.account.request;

import android.content.Context;

import app.account.request.callback.HeadShotListener;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.RequestBuilder;
import app.account.util.NetUtil;

import java.io.DataInputStream;

public class HeadShotUploader {

  public HeadShotUploader(Context paramContext, AppConfig paramAppInfo, HeadShotListener paramIUploadHeadShot) {
    this.context = paramContext;
    this.config = paramAppInfo;
    this.listener = paramIUploadHeadShot;
  }

  public final void uploadHeadShot(String headType, String qid,
      String token, DataInputStream inputStream, String imageType) {
    // Any null argument reports 20015 and returns before the network check; empty strings still
    // pass.
    if ((headType == null) || (qid == null) || (token == null)
        || (inputStream == null) || (imageType == null)) {
      this.listener.onError(10002, 20015, "无效的参数");
      return;
    }

    if (!NetUtil.isNetworkAvailable(this.context)) {
      this.listener.onError(10001, 20100,
          "网络异常，连接服务器时出错");
      return;
    }
    RequestBuilder builder =
        new RequestBuilder(this.context, this.config,
            "UserIntf.modifyUserHeadShot");
    // qid and token are sent as request cookies rather than parameters; the stream and imageType
    // go to the task, not to the builder.
    builder.setCookies(qid, token);
    builder.addParam("head_type", headType);
    HeadShotUploadTask task =
        new HeadShotUploadTask(this, this.context, inputStream, imageType,
            builder);

    task.execute();
    return;
  }

  private final Context context;

  private final AppConfig config;

  final HeadShotListener listener;
}
