/*
 * Confirms a scanned QR code to CommonAccount.scanQrcodeOK, sending the scanned qid and token
 * under the caller's login cookie pair. request validates its arguments and the network, then runs
 * the call in an anonymous StringTask. Its onSuccess sorts the parsed server error codes into
 * dedicated listener callbacks. Everything else goes to onOthersError: bad arguments, no network,
 * an unparsable reply, an unrecognised code, or a transport exception. The outer code separates
 * these cases: 10002 for bad arguments, 10001 for network and transport failures, and 10000 for
 * anything the server answered.
 */
package com.qihoo360.accounts.api.auth;

import android.annotation.SuppressLint;
import android.content.Context;

import app.account.AccountConfig;
import com.qihoo360.accounts.api.auth.i.IScanQRCodeOKListener;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.RequestBuilder;
import app.account.request.rpc.response.RpcResponse;
import net.jalvovia.request.HttpException;
import app.account.http.task.StringTask;
import app.account.util.NetUtil;

public class ScanQRCodeOK
{
    private final Context context;

    private final AppConfig clientAuthKey;

    private final IScanQRCodeOKListener listener;

    /**
     * Server error codes that onSuccess routes to their own callbacks. Any other non-zero code
     * falls through to onOthersError.
     */
    private final int qrExpiredCode = 1020202;

    private final int qrUsedCode = 1020203;

    private final int notLoginCode = 1042;

    private final int lackUserInfoCode = 1020205;

    /**
     * Request parameter names; the scan token is sent under "code", not under a token key.
     */
    private final String qidKey = "qid";

    private final String codeKey = "code";

    /**
     * 扫描二维码:客户端通知服务端，封装二维码协议
     *
     * @param context 上下文
     * @param clientAuthKey 客户端授权 Key
     * @param listener 回调
     */
    public ScanQRCodeOK(Context context, AppConfig clientAuthKey, IScanQRCodeOKListener listener)
    {
        this.context = context;
        this.clientAuthKey = clientAuthKey;
        this.listener = listener;
    }

    /**
     * 通知服务端，客户端扫描成功，扫描token
     *
     * @param mApiId 登录Q ID
     * @param mAuToken 登录Token
     * @param mQid 扫描二维码：qid
     * @param mScanToken 扫描二维码：token
     */
    @SuppressLint("StaticFieldLeak")
    public final void request(String mApiId,
                              String mAuToken,
                              String mQid,
                              String mScanToken)
    {
        // All four arguments must be non-null. Both early exits report through onOthersError, the
        // same callback used for unclassified server errors.
        if (mApiId == null || mAuToken == null || mQid == null || mScanToken == null)
        {
            listener.onOthersError(10002, 20015, "无效的参数");
            return;
        }
        else if (!NetUtil.isNetworkAvailable(context))
        {
            listener.onOthersError(10001, 20100, "网络异常，连接服务器时出错");
            return;
        }

        RequestBuilder rpc = new RequestBuilder(context, clientAuthKey, "CommonAccount.scanQrcodeOK");
        rpc.setCookies(mApiId, mAuToken);
        rpc.addParam(qidKey, mQid);
        rpc.addParam(codeKey, mScanToken);
        new StringTask(context, rpc)
        {
            @Override
            protected void onSuccess(String mData)
            {
                RpcResponse info = new RpcResponse(AccountConfig.ResponseType.RESPONSE_STRING);
                // With no listener the reply is dropped before parsing. The error paths of request
                // and onError call the listener directly.
                if (listener == null)
                {
                    return;
                }

                // The codes are compared in order. For example, a parsed reply with errorCode
                // 1020203 calls onErrorQRUsed(10000, 1020203, errorMsg), while errorCode 7 matches
                // none of the four and reaches onOthersError.
                if (info.parse(mData))
                {
                    // 扫描成功
                    if (info.errorCode == 0)
                    {
                        listener.onSuccess(info);
                    }
                    // 二维码过期
                    else if (info.errorCode == qrExpiredCode)
                    {
                        listener.onErrorQRExpire(10000, info.errorCode, info.errorMsg);
                    }
                    // 已使用过的二维码
                    else if (info.errorCode == qrUsedCode)
                    {
                        listener.onErrorQRUsed(10000, info.errorCode, info.errorMsg);
                    }
                    // 未登录
                    else if (info.errorCode == notLoginCode)
                    {
                        listener.onErrorNotLogin(10000, info.errorCode, info.errorMsg);
                    }
                    // 缺少用户信息
                    else if (info.errorCode == lackUserInfoCode)
                    {
                        listener.onErrorLackUserInfo(10000, info.errorCode, info.errorMsg);
                    }
                    else
                    {
                        listener.onOthersError(10000, info.errorCode, info.errorMsg);
                    }
                }
                else
                {
                    // An unparsed reply still reports outer code 10000, with whatever errorCode
                    // and errorMsg info holds after the failed parse.
                    listener.onOthersError(10000, info.errorCode, info.errorMsg);
                }
            }

            @Override
            public void onError(Exception e)
            {
                // This default covers exceptions other than HttpException, which carries
                // its own code.
                int errorCode = 20107;
                if (e instanceof HttpException)
                {
                    errorCode = ((HttpException)e).getCode();
                }
                listener.onOthersError(10001, errorCode, e.getMessage());
            }
        }.execute();
    }
}
