/*
 * Changes the logged-in user's nickname by calling UserIntf.modifyUserName with a single username
 * parameter under the caller's cookie pair. The flow is linear: an argument check, a network
 * check, then an anonymous StringTask whose callbacks turn the reply into listener calls. All
 * fields are final and set once, so one instance can issue several requests, each reporting to the
 * same listener. That listener is called without a null check.
 */
package com.qihoo360.accounts.api.auth;

import android.annotation.SuppressLint;
import android.content.Context;

import app.account.AccountConfig;
import com.qihoo360.accounts.api.auth.i.ICommonListener;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.RequestBuilder;
import app.account.request.rpc.response.RpcResponse;
import net.jalvovia.request.HttpException;
import app.account.http.task.StringTask;
import app.account.util.NetUtil;

public class ModifyUserName
{
    private final Context context;

    private final AppConfig clientAuthKey;

    private final ICommonListener listener;

    private final String usernameKey = "username";

    /**
     * 修改用户昵称
     *
     * @param context 上下文
     * @param clientAuthKey 客户端授权 Key
     * @param listener 回调
     */
    public ModifyUserName(Context context, AppConfig clientAuthKey, ICommonListener listener)
    {
        this.context = context;
        this.clientAuthKey = clientAuthKey;
        this.listener = listener;
    }

    /**
     * 修改用户信息
     *
     * @param mApiId 登录Q ID
     * @param mAuToken 登录Token
     * @param mUserName 昵称
     */
    @SuppressLint("StaticFieldLeak")
    public final void request(String mApiId, String mAuToken, String mUserName)
    {
        // A null in any of the three arguments stops the call with 10002/20015 before the network
        // is checked. An empty username is not rejected here.
        if (mApiId == null || mAuToken == null || mUserName == null)
        {
            listener.onError(10002, 20015, "无效的参数");
            return;
        }
        if (!NetUtil.isNetworkAvailable(context))
        {
            listener.onError(10001, 20100, "网络异常，连接服务器时出错");
            return;
        }
        RequestBuilder rpc = new RequestBuilder(context, clientAuthKey, "UserIntf.modifyUserName");
        // The id and token go out as cookies, and only the username is a request parameter.
        rpc.setCookies(mApiId, mAuToken);
        rpc.addParam(usernameKey, mUserName);
        new StringTask(context, rpc)
        {
            @Override
            protected void onSuccess(String mData)
            {
                // Success needs both a successful parse and errorCode 0. For example, a parsed
                // reply with errorCode 5 reaches onError as (10000, 5, errorMsg). The response
                // cookies are copied in first, so the result passed to onSuccess includes them.
                RpcResponse info = new RpcResponse(AccountConfig.ResponseType.RESPONSE_STRING);
                info.setCookies(getCookies());
                if (info.parse(mData) && info.errorCode == 0)
                {
                    listener.onSuccess(info);
                }
                else
                {
                    listener.onError(10000, info.errorCode, info.errorMsg);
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
                    errorCode = ((HttpException) e).getCode();
                }
                listener.onError(10001, errorCode, e.getMessage());
            }
        }.execute();
    }
}
