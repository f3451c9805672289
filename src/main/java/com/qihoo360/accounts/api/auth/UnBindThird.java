/*
 * Removes a third-party account binding by calling UserInfo.unbindThird with bindapp and bindUid
 * under the caller's login cookie pair. check validates its four arguments and the network, then
 * runs the call in an anonymous StringTask whose callbacks report to the listener given at
 * construction. The fields are final, so repeated check calls on one instance share the same
 * context, key and listener.
 */
package com.qihoo360.accounts.api.auth;

import android.annotation.SuppressLint;
import android.content.Context;

import com.qihoo360.accounts.api.auth.i.ICommonListener;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.RequestBuilder;
import app.account.request.rpc.response.RpcResponse;
import net.jalvovia.request.HttpException;
import app.account.http.task.StringTask;
import app.account.util.NetUtil;

public class UnBindThird
{
    private final Context context;

    private final AppConfig clientAuthKey;

    private final ICommonListener listener;

	private final String bindappKey = "bindapp";

	private final String bindUidKey = "bindUid";

    /**
     * 解除第三方平台绑定
     *
     * @param context 上下文
     * @param clientAuthKey 客户端授权 Key
     * @param listener 回调
     */
    public UnBindThird(Context context, AppConfig clientAuthKey, ICommonListener listener)
    {
        this.context = context;
        this.clientAuthKey = clientAuthKey;
        this.listener = listener;
    }

    /**
     * 解除第三方平台绑定
     *
     * @param mApiId 登录Q ID
     * @param mAuToken 登录Token
     * @param mBindapp 第三方平台
     * @param mBindUid 第三方平台uid
     */
	@SuppressLint("StaticFieldLeak")
	public void check(String mApiId, String mAuToken, String mBindapp, String mBindUid)
	{
		// Any null argument stops the call with 10002/20015 before the network test. Empty strings
		// pass and are sent as given.
		if (mApiId == null || mAuToken == null || mBindapp == null || mBindUid == null)
		{
            listener.onError(10002, 20015, "无效的参数");
			return;
		}
		if (!NetUtil.isNetworkAvailable(context))
		{
            listener.onError(10001, 20100, "网络异常，连接服务器时出错");
			return;
		}
		// The id and token become the cookie pair, and the platform name and its uid are the only
		// parameters.
		RequestBuilder rpc = new RequestBuilder(context, clientAuthKey, "UserInfo.unbindThird");
		rpc.setCookies(mApiId, mAuToken);
		rpc.addParam(bindappKey, mBindapp);
        rpc.addParam(bindUidKey, mBindUid);
		new StringTask(context, rpc)
		{
			@Override
			protected void onSuccess(String mData)
			{
				// A plain RpcResponse is used with no cookies copied in. On a successful parse,
				// errorCode 0 calls onSuccess and any other code gives (10000, errorCode,
				// errorMsg).
				RpcResponse info = new RpcResponse();
				if (info.parse(mData))
				{
					if (info.errorCode == 0)
					{
						if (listener != null)
						{
							listener.onSuccess(info);
						}
					}
					else
					{
						if (listener != null)
						{
							listener.onError(10000, info.errorCode, info.errorMsg);
						}
					}
				}
				else
				{
					if (listener != null)
					{
                        // An unparsable reply reports an empty message string rather than null.
                        listener.onError(10002, 20001, "");
					}
				}
			}

			@Override
			public void onError(Exception e)
			{
				// This default covers exceptions other than HttpException, which carries
				// its own code. This path calls the listener without a null check.
				int errorCode = 20107;
				if (e instanceof HttpException)
				{
					errorCode = ((HttpException)e).getCode();
				}
                listener.onError(10001, errorCode, e.getMessage());
			}
		}.execute();
	}
}
