/*
 * Signs geocoder request URLs by adding an API key, a timestamp in seconds and an MD5 hash. A
 * single shared instance is set up through initialize or initFromArgs. These fill in the key, the
 * package name and a secret of the form "certificate SHA-1;package". The values come from the
 * arguments, a bundled dev.cer resource, the manifest meta-data or the installed package's signing
 * certificate. A static flag makes later init calls return true without changing anything, and
 * buildSignedUrl reads the stored fields, so it is meant to run only after a successful init.
 */
package com.norbelix.mobile.lbs.geocoder;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

class RequestSigner {

	/**
	 * Shared MD5 digest created by the static block below; it stays null if MD5 cannot be
	 * obtained.
	 */
	private static MessageDigest md5Digest = null;

	private String packageName;
	
	private String apiKey;

	/**
	 * Held in the form "sha1;package" and appended last to the string that gets hashed.
	 */
	private String appSecret;
	
	public static RequestSigner instance = new RequestSigner();
	
	static
	{
		try
		{
			md5Digest = MessageDigest.getInstance("MD5");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Static, so once either init method succeeds, both return true at once and ignore any new
	 * arguments.
	 */
	private static boolean initialized;
	
	private RequestSigner()
	{
		
	}

	/**
	 * 非空时替代签名中使用的包名
	 */
	public String packageOverride = "";
	
	/**
	 * 参数均为空时从 dev.cer 读取；否则缺少的值从 meta-data、应用签名和包名补齐
	 * @param appSecret 签名的sha1(以冒号分隔)
	 */
	final boolean initFromArgs(Context act,String key,String appSecret,String packname)
	{
		if(initialized)
			return true;
		
		try
		{
			// The dev resource is read only when all three arguments are empty. Its decoded text
			// must split into exactly three parts, or it is ignored and each value falls back on
			// its own below.
			if ((key == null || key.length() == 0) && (appSecret == null || appSecret.length() == 0) && (packname == null || packname.length() == 0))
			{
				// 格式：sha1;包名;apikey
				String keyInfo = loadDevConfig();
				if (keyInfo != null && keyInfo.length() > 0)
				{
					String[] keys = keyInfo.split(";");
					if (keys != null && keys.length == 3)
					{
						appSecret = keys[0];
						packname = keys[1];
						key = keys[2];
						if (QHGeocodeService.debug)
						{
							String devLog = "init: [*dev*]\tpackageName-->" + packname + ",SHA1-->" + appSecret + ",apikey-->" + key;
						}
					}
				}
			}
			// The key falls back to manifest meta-data; a missing bundle or entry makes init
			// return false.
			if(key ==null || key.length() == 0)
			{
				ApplicationInfo ai = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
				if(ai.metaData != null)
				{
					key = ai.metaData.getString("com.qihoo.lbs.KEY");
				}
				
				if(key == null || key.length() == 0)
					return false;
			}
			
			if(appSecret ==null || appSecret.length() == 0)
			{

				appSecret = getSignatureSha1(act);
				
				if(appSecret == null || appSecret.length() == 0)
					return false;
			}
			
			if(packname ==null || packname.length() == 0)
			{

				packname = act.getPackageName();
				
				if(packname == null || packname.length() == 0)
					return false;
			}
			
			// The stored package is always the running app's own, even when packname came from the
			// arguments or dev.cer; packname only feeds the secret.
			this.packageName = act.getPackageName();
			this.apiKey = key;
			// For example, sha1 "AB:CD" and packname "com.x" give the secret "AB:CD;com.x".
			this.appSecret = appSecret + ";" + packname;
			
			if(QHGeocodeService.debug)
			{
				String packageLog = "signature: packageName:" + this.packageName;
				String sha1Log = "signature: sha1:" + appSecret;
				String keyLog = "signature: key:" + key;
				String secretLog = "signature: appSecret:" + this.appSecret + ",key:" + key;
			}
			
			initialized = true;
			return true;
			
		}
		catch(Throwable tr)
		{
			// Any throwable leaves initialized false, so a later call tries again from the start.
			tr.printStackTrace();
		}
		return false;
	}

	private static String loadDevConfig()
	{
		InputStream input = null;
		try
		{
			// The resource name is resolved relative to this class's package.
			input = RequestSigner.class.getResourceAsStream("dev.cer");
			if (input != null)
			{
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte[] bytes = new byte[4096];
				int size;
				while (true)
				{
					size = input.read(bytes, 0, bytes.length);

					if (size == -1)
						break;
					output.write(bytes, 0, size);
				}
				String str = output.toString();
				input.close();

				// The file content is Base64 text that decodes to "sha1;package;apikey".
				str = new String(Base64.decode(str, 10));
				output.close();
				return str;
			}
			else
			{
				return null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (input != null)
				try
				{
					input.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
		}
		return null;
	}

	/**
	 * @param appSecret 格式：sha1(以冒号分隔);包名，为空时由应用签名和包名生成
	 */
	public final boolean initialize(Context act,String key,String appSecret)
	{
		if(initialized)
			return true;
		
		try
		{
			// Here only the key is taken from dev.cer; the secret comes from the appSecret
			// argument or the certificate.
			if (key == null || key.length() == 0)
			{
				// 格式：sha1;包名;apikey
				String keyInfo = loadDevConfig();
				if (keyInfo != null && keyInfo.length() > 0)
				{
					String[] keys = keyInfo.split(";");
					if (keys != null && keys.length == 3)
					{
						String devSha1 = keys[0];
						String devPackage = keys[1];
						String devKey = keys[2];
						if (QHGeocodeService.debug)
						{
							String devLog = "init: [*dev*]\tpackageName-->" + devPackage + ",SHA1-->" + devSha1 + ",apikey-->" + devKey;
						}
						key = devKey;
					}
				}
			}
			if(key ==null || key.length() == 0)
			{
				ApplicationInfo ai = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
				if(ai.metaData != null)
				{
					key = ai.metaData.getString("com.qihoo.lbs.KEY");
				}
				
				if(key == null || key.length() == 0)
					return false;
			}
			
			// A non-null appSecret is stored exactly as given, even when empty; only null makes
			// the secret come from the signing certificate and package name.
			if(appSecret !=null)
			{
				this.appSecret = appSecret;
				if(QHGeocodeService.debug)
				{
					String secretLog = "signature: appSecret:" + this.appSecret + ",key:" + key;
				}
			}
			else
			{
				String sha1 = getSignatureSha1(act);
				this.appSecret = sha1 + ";" + act.getPackageName();
				
				if(QHGeocodeService.debug)
				{
					String signatureLog = "signature: packageName:" + act.getPackageName() + ",SHA1:" + sha1 + ",key:" + key;
				}	
			}
			
			this.apiKey = key;
			
			this.packageName = act.getPackageName();
			
			initialized = true;
			return true;
			
		}
		catch(Throwable tr)
		{
			tr.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 对url进行签名
	 */
	final String buildSignedUrl(String url)
	{		
		String key = this.apiKey;
		String appSecret = this.appSecret;
		
		// The same seconds value goes both into the hash and into active_time, so the hash can be
		// recomputed from the URL.
		long activateTime = System.currentTimeMillis() / 1000; //seconds
		
		String packageName = RequestSigner.instance.packageName;
		// A non-empty packageOverride replaces the package sent as pkg and hashed.
		if(RequestSigner.instance.packageOverride != null && RequestSigner.instance.packageOverride.length() >0)
			packageName = RequestSigner.instance.packageOverride;
		
		if(url.contains("?"))
		{
			int qustionMarkIndex = url.indexOf('?');
			String head = url.substring(0, qustionMarkIndex);
			
			String tail = url.substring(qustionMarkIndex + 1);
			
			url = head + "?pkg=" + packageName + "&" + tail;
		}else {
			url += "?pkg=" + packageName;
		}
		if(QHGeocodeService.debug)
		{
			String urlLog = " url  ==  " + url;
		}
		//get host
		String protocol = "";
		// The scheme is cut off here and put back at the end; without "//" the protocol stays
		// empty.
		int idx = url.indexOf("//"); //from http://
		if(idx != -1)
		{
			protocol = url.substring(0, idx + 2);
			url = url.substring(idx+2);
		}
		
		String host = "";
		String uri = "";
		idx = url.indexOf('/');
		// A URL with no path after the host gets "/" as its path.
		if(idx != -1)//uri present
		{
			uri = url.substring(idx);
			host = url.substring(0,idx);
		}
		else
		{
			host = url;
			uri = "/";
		}
		
		String args = "";
		idx = uri.indexOf('?');
		if(idx != -1)//args present
		{
			// A trailing '?' leaves args empty.
			if(idx != uri.length() -1)
			{
				args = uri.substring(idx + 1);
			}
			uri = uri.substring(0, idx);
		}
		
		String urltmp = uri + "?" + args;
		
		// Example: uri "/p", args "pkg=com.x&a=1", key "K", time 100 and secret "S;com.x" give
		// "/p?pkg=com.x&a=1#K#100#S;com.x".
		String signStr = urltmp + "#" + key + "#" + activateTime + "#" + appSecret;
		
		String sign = md5Hex(signStr);		

		uri += ("?apikey=" + key + "&active_time=" + activateTime + "&sn=" + sign);
		
		if(args.length() > 0)
		{
			url = protocol + host + uri + "&" + args; 	
		}
		else
		{
			url = protocol + host + uri;
		}
		
		if(QHGeocodeService.debug)
		{
			String uriLog = " uri ==   " + url;
		}
		
		return url;
	}
	
	/**
	 * Produces lowercase hex of the MD5 of the string's default-charset bytes, two digits per
	 * byte, so the 16 digest bytes give 32 characters. On an exception it returns whatever was
	 * built so far.
	 */
	private static String md5Hex(String message) {
		StringBuilder md5str = new StringBuilder(40);

		try
		{
			byte[] digest = md5Digest.digest(message.getBytes());
			
			int b;

			for (int i = 0; i < digest.length; i++)
			{
				b = 0xFF & digest[i];

				// A zero high nibble makes toHexString return a single digit, e.g. 0x0a gives "a",
				// which is padded to "0a".
				if ((b >> 4) == 0)
				{
					md5str.append("0").append(Integer.toHexString(b));

				}
				else
				{
					md5str.append(Integer.toHexString(b));
				}

			}
		} catch( ArrayIndexOutOfBoundsException e) {
			System.out.println("md5 degest error:" + message);
		} catch(Exception e) {
			System.out.println("md5 degest error:" + message);
			e.printStackTrace();
		}
		return md5str.toString();
	}
	
	/**
	 * Hashes the DER encoding of the app's first signing certificate with SHA-1 and formats it as
	 * colon-separated uppercase hex. Exceptions in each step are printed rather than thrown.
	 */
	private static String getSignatureSha1(Context mContext){
		// 获取签名的指纹
		PackageManager pm = mContext.getPackageManager();
		String packageName = mContext.getPackageName();
		int flags = PackageManager.GET_SIGNATURES;
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(packageName, flags);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

		Signature[] signatures = packageInfo.signatures;
		byte[] cert = signatures[0].toByteArray();
		//将签名转换为字节数组流
		InputStream input = new ByteArrayInputStream(cert);
		//证书工厂类
		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance("X509");
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		//X509 证书，X.509是一种非常通用的证书格式
		X509Certificate c = null;
		try {
			c = (X509Certificate) cf.generateCertificate(input);
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String hexString = null;
		try {
			byte[] publicKey = MessageDigest.getInstance("SHA1").digest(c.getEncoded());
			hexString = toHexWithColons(publicKey);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		//  编码方式（ 字节数 X 2 + (字节数 - 1) ）
		
		return hexString;
	}      

	/**
	 * Builds uppercase two-digit hex joined by colons, e.g. {0x0a, (byte) 0xff} gives "0A:FF".
	 */
	private static String toHexWithColons(byte[] array) {
		StringBuilder builder = new StringBuilder(array.length << 1);
		for (int i = 0; i < array.length; i++) {
			// toHexString sign-extends negative bytes (-1 gives "ffffffff"), so a positive delta
			// keeps only the last two digits; a delta of -1 means one digit, which is zero-padded.
			String str = Integer.toHexString(array[i]);
			int delta = str.length() - 2;
			if (delta == -1) {
				str = "0" + str;
			} else if (delta > 0) {
				str = str.substring(delta);
			}
			builder.append(str.toUpperCase(Locale.US));
			if (i < array.length - 1) {
				builder.append(':');
			}
		}
		return builder.toString();
	}

}
