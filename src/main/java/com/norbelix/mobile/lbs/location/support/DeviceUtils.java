/*
 * Builds and caches device identifiers: a hashed telephony device ID, a persistent verify ID, an
 * OAID fetched by binding a QoS service through OaidConnection, and a free-form extra string. The
 * values sit in static fields and are reused once they are non-empty. The verify ID is also stored
 * in default shared preferences, so it stays the same across restarts. HotspotManager.fillRequest
 * reads all four when it fills a LocationRequest.
 */
package com.norbelix.mobile.lbs.location.support;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class DeviceUtils
{
	private static String cachedDeviceId = "";
	private static String cachedVerifyId = "";
	private static String cachedOaid = "";
	private static String cachedExtra = "";
	/**
	 * Set once fetchOaid has fetched a non-empty OAID. After that, setOaid no longer overwrites the
	 * cached value.
	 */
	private static boolean oaidResolved = false;
	/**
	 * OaidConnection clears this when the service reports no support, and fetchOaid then returns
	 * "" without binding again. A later bind that finds support sets it back to true.
	 */
	static boolean oaidSupported = true;
	/**
	 * When true, getDeviceId returns "" unless an ID was already cached, so the hashes are then
	 * built without the telephony ID.
	 */
	public static boolean deviceIdDisabled = false;

	public static String getExtra()
	{
		return cachedExtra;
	}

	/**
	 * 获取VerifyID
	 */
	public static String getVerifyId(Context context)
	{
		// Lookup order is the memory cache, then the "verify_Id" preference, then a new MD5 of
		// device ID + Android ID + serial. The new value is saved so later processes read the same
		// one. A null context returns "" and caches nothing.
		if (!TextUtils.isEmpty(cachedVerifyId))
			return cachedVerifyId;

		if (context == null)
			return "";
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String k = preferences.getString("verify_Id", ""); //$NON-NLS-1$
		if (!TextUtils.isEmpty(k))
		{
			cachedVerifyId = k;
			return k;
		}

		cachedVerifyId = context != null ? md5(getDeviceId(context) + getAndroidId(context) + getSerialNumber()) : ""; //$NON-NLS-1$
		// apply() writes asynchronously and needs API 9, so older platforms use the synchronous
		// commit().
		if (Build.VERSION.SDK_INT >= 9)
		{
			preferences.edit().putString("verify_Id", cachedVerifyId).apply(); //$NON-NLS-1$
		}
		else
		{
			preferences.edit().putString("verify_Id", cachedVerifyId).commit(); //$NON-NLS-1$
		}
		return cachedVerifyId;
	}

	public static void setExtra(String extra)
	{
		cachedExtra = extra;
	}

	/**
	 * Reads ro.serialno through the hidden SystemProperties.get(key, default) by reflection. Any
	 * failure is logged and yields "", so the verify ID can still be computed.
	 */
	private static String getSerialNumber()
	{
		String nsn = null;
		try
		{
			Class<?> c = Class.forName("android.os.SystemProperties");
			if (c != null)
			{
				Method get = c.getMethod("get", new Class<?>[] { String.class, String.class });
				if (get != null)
					nsn = (String) get.invoke(c, "ro.serialno", "");
			}
		}
		catch (Exception e)
		{
			Log.e("DeviceUtils", e.getMessage());
		}
		if (nsn == null)
			nsn = ""; //$NON-NLS-1$
		return nsn;
	}

	/**
	 * Returns the MD5 hex of the telephony device ID, or "" for a null context.
	 */
	public static String getHashedDeviceId(Context context)
	{
		if (context == null)
			return ""; //$NON-NLS-1$
		return md5(getDeviceId(context));
	}

	/**
	 * Lets the caller supply an OAID. The value is ignored once fetchOaid has resolved one.
	 */
	public static void setOaid(String oaid)
	{
		if (oaidResolved)
			return;

		cachedOaid = oaid;
	}

	/**
	 * Binds to the service action inside this app's own package, waits up to 3 s on the latch that
	 * OaidConnection counts down, then unbinds. Only a non-empty result short-circuits later
	 * calls, so an empty one lets the next call try again unless support was ruled out.
	 */
	public static String fetchOaid(Context context)
	{
		if (cachedOaid != null && cachedOaid.length() > 0)
			return cachedOaid;

		if (context == null)
			return ""; //$NON-NLS-1$

		if (!oaidSupported)
			return ""; //$NON-NLS-1$

		String packageName = context.getPackageName();
		// A one-element array lets the connection callback write a result that this method reads
		// after the wait.
		final String[] oaidHolder = { "" }; //$NON-NLS-1$
		final CountDownLatch latch = new CountDownLatch(1);
		OaidConnection connection = new OaidConnection(packageName, oaidHolder, latch);
		try
		{
			Intent intent = new Intent("com.qihoo360.qos.QosService"); //$NON-NLS-1$
			intent.setPackage(packageName);
			if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
				return ""; //$NON-NLS-1$
			// wait for the service to deliver the OAID
			latch.await(3000L, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e)
		{
			Log.e("DeviceUtils1", "oaid await error " + packageName + ":" + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		finally
		{
			context.unbindService(connection);
		}
		// A timeout leaves the holder at "", which leaves the OAID unresolved.
		cachedOaid = oaidHolder[0];
		oaidResolved = !TextUtils.isEmpty(cachedOaid);
		return cachedOaid;
	}

	/**
	 * Hashes the input's default-charset bytes and renders the 16-byte digest as 32 lowercase hex
	 * digits. Returns null if hashing throws.
	 */
	public static String md5(String s)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
			digest.update(s.getBytes());
			byte[] messageDigest = digest.digest();
			StringBuffer hexString = new StringBuffer(""); //$NON-NLS-1$
			for (int i = 0; i < messageDigest.length; i++)
			{
				int k = messageDigest[i];
				if (k < 0)
				{
					// Bytes are signed, so 0xAB arrives as -85 and becomes 171 ("ab"). Values
					// below 16 get a leading zero, so each byte is exactly two digits.
					k += 256;
				}
				if (k < 16)
				{
					hexString.append("0"); //$NON-NLS-1$
				}
				hexString.append(Integer.toHexString(k));
			}
			return hexString.toString();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * The result is cached only when tm.getDeviceId returns without throwing. An exception is
	 * logged and "" is returned.
	 */
	static private String getDeviceId(Context context)
	{
		if (!TextUtils.isEmpty(cachedDeviceId)) {
			return cachedDeviceId;
		}

		if (context == null || deviceIdDisabled)
			return ""; //$NON-NLS-1$

		String deviceId = ""; //$NON-NLS-1$
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null)
		{
			return ""; //$NON-NLS-1$
		}
		try {
			deviceId = tm.getDeviceId();
			cachedDeviceId = deviceId;
			return deviceId;
		} catch (Exception e) {
			Log.e("DeviceUtils1", e.getMessage());
		}


		return deviceId;
	}

	/**
	 * Any Throwable is swallowed, leaving "".
	 */
	private static String getAndroidId(Context context)
	{
		String androidId = ""; //$NON-NLS-1$
		try
		{
			androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch (Throwable e)
		{
		}
		return androidId;
	}
}
