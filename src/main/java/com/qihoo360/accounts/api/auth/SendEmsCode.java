/*
 * Sends an email verification code by two independent paths. request calls
 * CommonAccount.sendCodeByEmail under the caller's cookie pair, posting email and its own vtype
 * argument, and reads only context, clientAuthKey and listener. send posts no cookies. It uses the
 * method, condition and vtype fields to post account, condition, a fixed emailtype and vtype.
 * Those fields come from Builder, which supplies defaults, while the public three-argument
 * constructor sets only context, key and listener and leaves them null. Every listener call is
 * null-checked, and transport exceptions are also passed to ReportSender when a listener is set.
 */
package com.qihoo360.accounts.api.auth;

import android.annotation.SuppressLint;
import android.content.Context;

import com.qihoo360.accounts.api.auth.i.ICommonListener;
import app.account.request.ReportSender;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.RequestBuilder;
import app.account.request.rpc.response.RpcResponse;
import net.jalvovia.request.HttpException;
import app.account.http.task.StringTask;
import app.account.util.NetUtil;

public class SendEmsCode
{
	/**
	 * Set once by a constructor and not changed afterwards. The builder path fills all six, while
	 * the public constructor fills three.
	 */
	private AppConfig clientAuthKey;
	private String condition;
	private ICommonListener listener;
	private String method;
	private Context context;
    private String vtype;

	/**
	 * Copies each Builder value into this instance. Later calls on the same builder do not change
	 * an instance already built.
	 */
	private SendEmsCode(Builder builder)
	{
		context = builder.context;
		clientAuthKey = builder.clientAuthKey;
        method = builder.method;
        condition = builder.condition;
        vtype = builder.vtype;
		listener = builder.listener;
	}

	public static final class Builder
	{
		/**
		 * The defaults are the shared AppConfig instance, condition "1", method
		 * sendCodeByEmail and vtype "loginEmail". Each setter replaces one value and returns the
		 * builder for chaining.
		 */
		private AppConfig clientAuthKey = AppConfig.getInstance();
		private String condition = "1";
		private ICommonListener listener;
		private String method = "CommonAccount.sendCodeByEmail";
		private Context context;
		private String vtype = "loginEmail";

		/**
		 * Only the context is required. Without listener(...) the listener stays null and results
		 * are dropped, because every callback is guarded by a null check.
		 */
		public Builder(Context context)
		{
			this.context = context;
		}

		public SendEmsCode build()
		{
			return new SendEmsCode(this);
		}

		public Builder clientAuthKey(AppConfig clientAuthKey)
		{
			this.clientAuthKey = clientAuthKey;
			return this;
		}

		public Builder condition(String condition)
		{
			this.condition = condition;
			return this;
		}

		public Builder listener(ICommonListener listener)
		{
			this.listener = listener;
			return this;
		}

		public Builder method(String method)
		{
			this.method = method;
			return this;
		}

		public Builder vtype(String vtype)
		{
			this.vtype = vtype;
			return this;
		}
	}

	private final String emailKey = "email";

    private final String vtypeKey = "vtype";

	/**
	 * method, condition and vtype stay null here, and of the two paths only send reads them.
	 */
	public SendEmsCode(Context context, AppConfig clientAuthKey, ICommonListener listener)
	{
		this.context = context;
		this.clientAuthKey = clientAuthKey;
		this.listener = listener;
	}

    /**
     * 发送验证码
     *
     * @param cookieApiId cookie的ApiId
     * @param cookieAuToken cookie的AuToken
     * @param email 邮箱
     * @param vtype 类型
     */
    @SuppressLint("StaticFieldLeak")
    public void request(String cookieApiId,
                        String cookieAuToken,
                        String email,
                        String vtype)
    {
        // Only the cookie values and vtype are required. email is not checked and is sent as
        // given, even when null.
        if (cookieApiId != null &&
                cookieAuToken != null &&
                vtype != null)
        {
            // The network is checked only after the required arguments pass, so a null cookie
            // value reports 20015 even when offline.
            if (!NetUtil.isNetworkAvailable(context))
            {
                if (listener != null)
                {
                    listener.onError(10001, 20100, "网络异常，连接服务器时出错");
                }
                return;
            }

            RequestBuilder rpc = new RequestBuilder(context, clientAuthKey, "CommonAccount.sendCodeByEmail");
            rpc.setCookies(cookieApiId, cookieAuToken);
            rpc.addParam(emailKey, email);
            rpc.addParam(vtypeKey, vtype);
            new StringTask(context, rpc)
            {
                @Override
                protected void onSuccess(String data)
                {
                    // The reply is parsed as a plain RpcResponse and no cookies are copied into
                    // it. An unparsable reply gives (10002, 20001, null), while a parsed non-zero
                    // code gives (10000, errorCode, errorMsg).
                    RpcResponse info = new RpcResponse();
                    if (info.parse(data))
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
                            listener.onError(10002, 20001, null);
                        }
                    }
                }

                @Override
                public void onError(Exception e)
                {
                    if (listener != null)
                    {
                        // Both the listener callback and ReportSender.reportError sit inside
                        // the null check. With no listener, the exception is neither delivered nor
                        // reported.
                        int errorCode = 20107;
                        if (e instanceof HttpException)
                        {
                            errorCode = ((HttpException) e).getCode();
                        }
                        listener.onError(10001, errorCode, e.getMessage());
                        // The report is tagged with the fixed method name this path calls,
                        // whatever the method field holds.
                        ReportSender.reportError(context, "CommonAccount.sendCodeByEmail", null, e);
                    }
                }
            }.execute();
        }
        else
        {
            // The invalid-argument error calls the listener only when one is set, like the
            // response paths.
            if (listener != null)
            {
                listener.onError(10002, 20015, "无效的参数");
            }
        }
    }

    /**
     * No argument checks: email is posted as account even when null or empty, and only the network
     * is tested first. emailtype is the literal "8" on every call.
     */
    public void send(String email)
	{
		if (!NetUtil.isNetworkAvailable(context))
		{
			if (listener != null)
			{
				listener.onError(10001, 20100, "网络异常，连接服务器时出错");
			}
			return;
		}

		// method defaults to CommonAccount.sendCodeByEmail when built with Builder. The same field
		// tags the error report, so the report names the call that was actually made.
		RequestBuilder rpc = new RequestBuilder(context, clientAuthKey, method);
		rpc.addParam("account", email);
		rpc.addParam("condition", condition);
		rpc.addParam("emailtype", "8");
		rpc.addParam("vtype", vtype);
		new StringTask(context, rpc)
		{
			@Override
			protected void onSuccess(String data)
			{
				RpcResponse info = new RpcResponse();
				if (info.parse(data))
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
						listener.onError(10002, 20001, null);
					}
				}
			}

			@Override
			public void onError(Exception e)
			{
				if (listener != null)
				{
					int errorCode = 20107;
					if (e instanceof HttpException)
					{
						errorCode = ((HttpException) e).getCode();
					}
					listener.onError(10001, errorCode, e.getMessage());
					ReportSender.reportError(context, method, null, e);
				}
			}
		}.execute();
	}
}
