/*
 * Requests an SMS or voice verification code for a phone number. Configuration comes from Builder
 * or from the deprecated constructors. sendQT stores a cookie pair and setVoiceEnable stores a
 * flag, both in fields that persist and so apply to every later send on the same instance. Every
 * send and sendQT overload ends in send(phone, sc, uc, vt). That method validates its input, adds
 * each optional parameter only when it is non-empty, and runs a StringTask whose callbacks map the
 * parsed SmsResult onto ISendSmsCodeListener, with codes 5010 and 5011 getting captcha callbacks
 * of their own.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import app.account.request.ReportSender;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.RequestBuilder;
import app.account.request.rpc.response.SmsResult;
import net.jalvovia.request.HttpException;
import app.account.http.task.StringTask;
import app.account.util.NetUtil;

public class SendSmsCode
{
	private AppConfig clientAuthKey;
	private String condition;
	private ISendSmsCodeListener listener;
	private String method;
	private String smsScene;
	private Context context;
	/**
	 * Empty by default, so no cookies are sent. Only the sendQT overloads change them, so after
	 * one sendQT call a plain send reuses the stored pair.
	 */
	private String cookieFirst = "";
	private String cookieSecond = "";
	/**
	 * Sticky like the cookies: once enabled, every later send on this instance asks for a voice
	 * code until setVoiceEnable(false).
	 */
	private boolean voiceEnabled = false;

	/**
	 * Builder offers no cookie or voice option, so those start empty and false and are set only by
	 * sendQT and setVoiceEnable.
	 */
	private SendSmsCode(Builder builder)
	{
		context = builder.context;
		clientAuthKey = builder.clientAuthKey;
		method = builder.method;
		condition = builder.condition;
		smsScene = builder.smsScene;
		listener = builder.listener;
	}

	public static final class Builder
	{
		private AppConfig clientAuthKey = AppConfig.getInstance();
		/**
		 * No default; while it is null or empty, no sms_scene parameter is sent.
		 */
		private String smsScene;
		private String condition = "0";
		private ISendSmsCodeListener listener;
		private String method = "CommonAccount.sendSmsCodeNew";
		private Context context;

		public Builder(Context context)
		{
			this.context = context;
		}

		public SendSmsCode build()
		{
			return new SendSmsCode(this);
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

		public Builder listener(ISendSmsCodeListener listener)
		{
			this.listener = listener;
			return this;
		}

		public Builder method(String method)
		{
			this.method = method;
			return this;
		}

		public Builder smsScene(String smsScene)
		{
			this.smsScene = smsScene;
			return this;
		}
	}

	@Deprecated
	public SendSmsCode(Context context, AppConfig clientAuthKey, String condition, ISendSmsCodeListener listener)
	{
		this(context, clientAuthKey, condition, "CommonAccount.sendSmsCodeNew", listener);
	}

	/**
	 * Neither deprecated constructor sets smsScene, so requests built this way never carry
	 * sms_scene.
	 */
	@Deprecated
	public SendSmsCode(Context context, AppConfig clientAuthKey, String condition, String method, ISendSmsCodeListener listener)
	{
		this.context = context;
		this.clientAuthKey = clientAuthKey;
		this.condition = condition;
		this.method = method;
		this.listener = listener;
	}

	/**
	 * Equivalent to send(phone, null, null, null): no sc/uc pair and no vt.
	 */
	public void send(String phone)
	{
		send(phone, null, null);
	}

	/**
	 * Stores the cookie pair before sending. An empty sc or uc drops both, so the result matches
	 * sendQT without them.
	 */
	public void sendQT(String phone, String sc, String uc, String cookieFirst, String cookieSecond)
	{
		this.cookieFirst = cookieFirst;
		this.cookieSecond = cookieSecond;

		send(phone, sc, uc, null);
	}

	public void setVoiceEnable(boolean enable)
	{
		voiceEnabled = enable;
	}

	public void send(String phone, String sc, String uc)
	{
		send(phone, sc, uc, null);
	}

	/**
	 * Sends vt without an sc/uc pair and leaves any stored cookies unchanged.
	 */
	public void send(String phone, String vt)
	{
		send(phone, null, null, vt);
	}

	public void sendQT(String phone, String vt, String cookieFirst, String cookieSecond)
	{
		this.cookieFirst = cookieFirst;
		this.cookieSecond = cookieSecond;

		send(phone, null, null, vt);
	}

	public void send(String phone, String sc, String uc, String vt)
	{
		// The checks run in order: network, then phone, then the sc/uc pairing, and each failure
		// reports outer code 10002 and returns before any request is built.
		if (!NetUtil.isNetworkAvailable(context))
		{
			if (listener != null)
			{
				listener.onSmsCodeError(10002, 20100, null);
			}
			return;
		}
		if (TextUtils.isEmpty(phone))
		{
			if (listener != null)
			{
				listener.onSmsCodeError(10002, 20015, null);
			}

			return;
		}

		// 如果传参UC字段非空，SC字段一定非空，否则直接中断
		if (TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc))
		{
			if (listener != null)
			{
				listener.onSmsCodeError(10002, 20016, null);
			}

			return;
		}

		// Surrounding spaces are removed, so " 13800 " is sent as account "13800".
		String newPhone = phone.trim();
		RequestBuilder rpc = new RequestBuilder(context, clientAuthKey, method);
		rpc.addParam("account", newPhone);
		rpc.addParam("condition", condition);

		// Cookies are attached only when both values are non-empty. If either is empty, neither is
		// sent.
		if (!TextUtils.isEmpty(cookieFirst) && !TextUtils.isEmpty(cookieSecond))
		{
			rpc.setCookies(cookieFirst, cookieSecond);
		}

		if (!TextUtils.isEmpty(smsScene))
		{
			rpc.addParam("sms_scene", smsScene);
		}

		// sc and uc are sent only as a pair. With sc="a" and uc="" the earlier check passes but
		// neither is added, while sc="" and uc="b" was already rejected with 20016.
		if (!TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc))
		{
			rpc.addParam("sc", sc);
			rpc.addParam("uc", uc);
		}

		if (!TextUtils.isEmpty(vt))
		{
			rpc.addParam("vt", vt);
		}

		// 设置语音
		if (voiceEnabled)
		{
			rpc.addParam("smstype", "voice");
		}

		new StringTask(context, rpc)
		{
			@Override
			protected void onSuccess(String data)
			{
				// A parsed reply with errorCode 5010 calls onSmsCodeNeedCaptcha and 5011 calls
				// onSmsCodeWrongCaptcha, both without arguments. Any other non-zero code reaches
				// onSmsCodeError(10000, code, msg), and an unparsable reply gives (10002, 20001,
				// null).
				SmsResult info = new SmsResult();
				if (info.parse(data))
				{
					if (info.errorCode == 0)
					{
						if (listener != null)
						{
							listener.onSmsCodeSuccess(info);
						}
					}
					else if (info.errorCode == 5010)
					{
						if (listener != null)
						{
							listener.onSmsCodeNeedCaptcha();
						}
					}
					else if (info.errorCode == 5011)
					{
						if (listener != null)
						{
							listener.onSmsCodeWrongCaptcha();
						}
					}
					else
					{
						if (listener != null)
						{
							listener.onSmsCodeError(10000, info.errorCode, info.errorMsg);
						}
					}
				}
				else
				{
					if (listener != null)
					{
						listener.onSmsCodeError(10002, 20001, null);
					}
				}
			}

			@Override
			public void onError(Exception e)
			{
				if (listener != null)
				{
					// This default covers exceptions other than HttpException. The
					// exception is reported only when a listener exists.
					int errorCode = 20107;
					if (e instanceof HttpException)
					{
						errorCode = ((HttpException) e).getCode();
					}
					listener.onSmsCodeError(10001, errorCode, e.getMessage());
					ReportSender.reportError(context, method, null, e);
				}
			}
		}.execute();
	}
}
