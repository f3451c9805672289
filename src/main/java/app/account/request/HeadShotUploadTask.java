/*
 * Uploads a head-shot image stream for HeadShotUploader and reports back through its listener. The
 * reply is parsed as a string result under the head_shot key. With error code zero the listener
 * gets that result plus the Q and T cookie values; otherwise it gets the server code and message.
 */
package app.account.request;

import android.content.Context;

import app.account.AccountConfig;
import net.jalvovia.request.HttpException;
import app.account.http.task.StreamTask;
import app.account.request.rpc.RequestBuilder;
import app.account.request.rpc.response.RpcResponse;

import java.io.DataInputStream;

/**
 * Description.
 */
class HeadShotUploadTask extends StreamTask {
    HeadShotUploadTask(HeadShotUploader headShotUploader, Context context,
        DataInputStream paramDataInputStream, String paramString,
        RequestBuilder requestInfo) {
        super(context, paramDataInputStream, paramString, requestInfo);
        this.manager = headShotUploader;
    }

    @Override
    public void onError(Exception e) {
        int i = 0;
        // Same mapping as the other tasks: the HttpException status code, or 20107 for anything
        // else.
        if ((e instanceof HttpException)) {
            HttpException localHttpException = (HttpException) e;
            i = localHttpException.getCode();
        } else {
            i = 20107;
        }

        this.manager.listener.onError(10001, i, e.getMessage());
    }

    @Override
    protected void onSuccess(String result) {
        RpcResponse response =
            new RpcResponse(AccountConfig.ResponseType.RESPONSE_STRING);
        response.setResultKey("head_shot");
        // Cookies are attached before parsing, so the Q and T lookups below read this reply's
        // cookies.
        response.setCookies(getCookies());
        if ((response.parse(result)) && (0 == response.errorCode)) {
            this.manager.listener.onSuccess(response.getResult(),
                (String) response.getCookies().get("Q"), (String) response
                    .getCookies().get("T"));
        } else {
            this.manager.listener.onError(10000, response.errorCode, response.errorMsg);
        }
    }

    final HeadShotUploader manager;
}
