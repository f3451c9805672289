package com.qihoo360.accounts.api.auth;

import android.annotation.SuppressLint;
import android.content.Context;

import com.qihoo360.accounts.api.auth.i.ICommonListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.http.p.AsyncThreadPoolExecutor;
import com.qihoo360.accounts.api.util.NetCheckUtil;

/**
 * Removes a third-party platform binding through the UserInfo.unbindThird RPC. Calling check sends
 * the request; it does not only validate.
 */
public class UnBindThird
{
    private final Context context;

    private final ClientAuthKey clientAuthKey;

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
    public UnBindThird(Context context, ClientAuthKey clientAuthKey, ICommonListener listener)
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
		// All four arguments are required. A null one is reported as 10002/20015 and nothing is
		// sent. Empty strings pass this check.
		if (mApiId == null || mAuToken == null || mBindapp == null || mBindUid == null)
		{
            listener.onError(10002, 20015, "无效的参数");
			return;
		}
		// The argument check runs first, so bad arguments are reported even when the device is
		// offline.
		if (!NetCheckUtil.isNetworkAvailable(context))
		{
            listener.onError(10001, 20100, "网络异常，连接服务器时出错");
			return;
		}
		UserCenterRpc rpc = new UserCenterRpc(context, clientAuthKey, "UserInfo.unbindThird");
		rpc.cookie(mApiId, mAuToken);
		rpc.params(bindappKey, mBindapp);
        rpc.params(bindUidKey, mBindUid);
		new AsyncStringPostRequestWrapper(context, rpc)
		{
			@Override
			protected void dataArrival(String mData)
			{
				RpcResponseInfo info = new RpcResponseInfo();
				if (info.from(mData))
				{
					if (info.errno == 0)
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
							listener.onError(10000, info.errno, info.errmsg);
						}
					}
				}
				else
				{
					// A response that fails to parse is reported as 10002/20001 with an empty
					// message rather than null.
					if (listener != null)
					{
                        listener.onError(10002, 20001, "");
					}
				}
			}

			@Override
			public void exceptionCaught(Exception e)
			{
				// This default covers exceptions other than HttpRequestException, which carries
				// its own code. This path calls the listener without a null check.
				int errorCode = 20107;
				if (e instanceof HttpRequestException)
				{
					errorCode = ((HttpRequestException)e).getErrorCode();
				}
                listener.onError(10001, errorCode, e.getMessage());
			}
		}.executeOnExecutor(AsyncThreadPoolExecutor.THREAD_POOL_EXECUTOR);
	}
}
