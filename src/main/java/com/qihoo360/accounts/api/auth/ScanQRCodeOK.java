package com.qihoo360.accounts.api.auth;

import android.annotation.SuppressLint;
import android.content.Context;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.IScanQRCodeOKListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.http.p.AsyncThreadPoolExecutor;
import com.qihoo360.accounts.api.util.NetCheckUtil;

public class ScanQRCodeOK
{
    private final Context context;

    private final ClientAuthKey clientAuthKey;

    private final IScanQRCodeOKListener listener;

    /**
     * These server errnos each get their own listener callback. Any other non-zero errno goes to
     * onOthersError.
     */
    private final int qrExpiredCode = 1020202;

    private final int qrUsedCode = 1020203;

    private final int notLoginCode = 1042;

    private final int lackUserInfoCode = 1020205;

    private final String qidKey = "qid";

    private final String codeKey = "code";

    /**
     * 扫描二维码:客户端通知服务端，封装二维码协议
     *
     * @param context 上下文
     * @param clientAuthKey 客户端授权 Key
     * @param listener 回调
     */
    public ScanQRCodeOK(Context context, ClientAuthKey clientAuthKey, IScanQRCodeOKListener listener)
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
        // All four arguments are required. Failures before sending, whether from the arguments or
        // the network, are reported through onOthersError.
        if (mApiId == null || mAuToken == null || mQid == null || mScanToken == null)
        {
            listener.onOthersError(10002, 20015, "无效的参数");
            return;
        }
        else if (!NetCheckUtil.isNetworkAvailable(context))
        {
            listener.onOthersError(10001, 20100, "网络异常，连接服务器时出错");
            return;
        }

        UserCenterRpc rpc = new UserCenterRpc(context, clientAuthKey, "CommonAccount.scanQrcodeOK");
        rpc.cookie(mApiId, mAuToken);
        rpc.params(qidKey, mQid);
        rpc.params(codeKey, mScanToken);
        // Unlike the modify requests, no response cookies are attached to the info here.
        new AsyncStringPostRequestWrapper(context, rpc)
        {
            @Override
            protected void dataArrival(String mData)
            {
                RpcResponseInfo info = new RpcResponseInfo(CoreConstant.ResponseDataType.RESPONSE_STRING);
                // Only this path checks for a null listener. The argument, network and exception
                // paths call the listener directly.
                if (listener == null)
                {
                    return;
                }

                // The errno checks run only on a parsed response. A parse failure goes straight to
                // onOthersError.
                if (info.from(mData))
                {
                    // 扫描成功
                    if (info.errno == 0)
                    {
                        listener.onSuccess(info);
                    }
                    // 二维码过期
                    else if (info.errno == qrExpiredCode)
                    {
                        listener.onErrorQRExpire(10000, info.errno, info.errmsg);
                    }
                    // 已使用过的二维码
                    else if (info.errno == qrUsedCode)
                    {
                        listener.onErrorQRUsed(10000, info.errno, info.errmsg);
                    }
                    // 未登录
                    else if (info.errno == notLoginCode)
                    {
                        listener.onErrorNotLogin(10000, info.errno, info.errmsg);
                    }
                    // 缺少用户信息
                    else if (info.errno == lackUserInfoCode)
                    {
                        listener.onErrorLackUserInfo(10000, info.errno, info.errmsg);
                    }
                    else
                    {
                        listener.onOthersError(10000, info.errno, info.errmsg);
                    }
                }
                else
                {
                    listener.onOthersError(10000, info.errno, info.errmsg);
                }
            }

            @Override
            public void exceptionCaught(Exception e)
            {
                // This default covers exceptions other than HttpRequestException, which carries
                // its own code.
                int errorCode = 20107;
                if (e instanceof HttpRequestException)
                {
                    errorCode = ((HttpRequestException)e).getErrorCode();
                }
                listener.onOthersError(10001, errorCode, e.getMessage());
            }
        }.executeOnExecutor(AsyncThreadPoolExecutor.THREAD_POOL_EXECUTOR);
    }
}
