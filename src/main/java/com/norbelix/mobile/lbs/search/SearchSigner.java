/*
 * Builds signed request URLs for the search service. init resolves an API key, a signing SHA1 and
 * a package name. It tries the arguments first, then a bundled dev.cer resource, then manifest
 * metadata, the app's signing certificate and the context package, and stores the results on the
 * single shared instance. buildSignedUri then adds pkg, apikey, active_time and an MD5 sn
 * parameter to a URL. buildSignedUri reads fields that init sets, so init must succeed first.
 */
package com.norbelix.mobile.lbs.search;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

class SearchSigner {
	
	/**
	 * The constructor is private, so this is the one instance; buildSignedUri reads packageName
	 * and overridePackage from it.
	 */
	public static SearchSigner instance = new SearchSigner();
	/**
	 * Static, so once any init call succeeds, every later call returns true at once without
	 * looking at its arguments.
	 */
	private static boolean initialized = false;
	/**
	 * A non-empty value replaces packageName as the pkg parameter of signed URLs.
	 */
	private String overridePackage = "";
	
	private String packageName;
	private String apiKey;
	private String appSecret;
	
	/**
	 * Created once in the static block. If MD5 cannot be obtained it stays null, and md5Hex
	 * catches the resulting exception and returns an empty string.
	 */
	private static MessageDigest md5Digest = null;	
	
	static boolean debug = false;
	
	private SearchSigner() {		
	}	
	
	// 读取开发配置 dev.cer（Base64 编码的 "sha1;包名;apikey"）
	private static String loadDevConfig() {
		// Reads the whole resource in 4096-byte chunks, then Base64-decodes it with the URL-safe
		// alphabet. Returns null when the resource is missing or any step throws. The finally
		// block closes the stream again even after the normal close.
		InputStream in = null;
		
		try {
			in = SearchSigner.class.getResourceAsStream("dev.cer");
			if (in != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				
				final int bufferLength = 4096;
				byte [] buffer = new byte[bufferLength];
				
				while (true) {
					int amount = in.read(buffer, 0, bufferLength);
					if (amount == -1) {
						break;
					}
					
					baos.write(buffer, 0, amount);
				}
				
				in.close();
				
				// Both this conversion and new String below use the platform default charset.
				byte [] input = baos.toString().getBytes();
				
				byte [] output = Base64.decode(input, Base64.URL_SAFE | Base64.NO_WRAP);
				
				baos.close();
				String authConfig = new String(output);
				return authConfig;
			}
		}
		catch (Exception e) {
			e.printStackTrace();				
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return null;
	}
	
	static {
		try {
			md5Digest = MessageDigest.getInstance("MD5");
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}				
	}
	
	/**
	 * Returns the lowercase hex of the MD5 of src's bytes, with each byte padded to two digits.
	 * For example, 0x0f gives "0f" because b >> 4 is 0, while 0xab gives "ab".
	 */
	private static String md5Hex(String src) {
		StringBuilder strBuilder = new StringBuilder(32 + 8);
		
		try {
			byte[] in = src.getBytes();

			byte[] md5out = md5Digest.digest(in);

			for (byte i : md5out) {
				int b = i & 0xFF;
				if (b >> 4 == 0) {
					strBuilder.append("0").append(Integer.toHexString(b));
				} else {
					strBuilder.append(Integer.toHexString(b));
				}
			}
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			System.out.println("md5 degest error:" + src);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return strBuilder.toString();
	}

	
	/**
	 * dev.cer is used only when all three arguments are null or empty, and it fills all three at
	 * once when it splits into exactly three parts. Any value still missing then falls back: the
	 * key to the manifest metadata entry, the sign to getSigningSha1, the package to the context
	 * package. If a value is still missing after its fallback, the method returns false without
	 * setting initialized. Any Throwable also returns false.
	 */
	final boolean init(Context context, String qikuKey, String appSign, String packageName2) {
		if (initialized) {
			return true;
		}
		
		try {
		
			String packageName = null;
						
			if (qikuKey == null || qikuKey.length() == 0) {
			if
			(
				(appSign == null || appSign.length() == 0) &&
				(packageName2 == null || packageName2.length() == 0)
			)
			{
				
					String authConfig = loadDevConfig();
					
					if (authConfig != null && authConfig.length() > 0) {
						String [] splited = authConfig.split(";");
						if (splited != null && splited.length == 3) {
							
							appSign = splited[0];
							packageName2 = splited[1];
							qikuKey = splited[2];
							
							if (DebugLogger.isEnabled()) {
								StringBuilder sb = new StringBuilder();
								sb.append("search init: [*dev*]");
								sb.append("\t");
								sb.append("packageName-->").append(packageName2).append(",");
								sb.append("SHA1-->").append(appSign).append(",");
								sb.append("apikey-->").append(qikuKey);
								DebugLogger.logDebug(sb.toString());
							}
						}
					}
				}
			}
			
			if (qikuKey == null || qikuKey.length() == 0) {
				
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo.metaData != null) {
					qikuKey = appInfo.metaData.getString("com.qihoo.lbs.KEY");
				}
				
				if (qikuKey == null || qikuKey.length() == 0) {
					return false;
				}			
			}
			
			//判断传递的appSign是否为空字符、null
			if (appSign == null || appSign.length() == 0) {
				appSign = getSigningSha1(context);//签名字符串
					
				if (appSign == null || appSign.length() == 0) {
					return false;
				}
			}
			
			if (packageName2 == null || packageName2.length() == 0) {				
				packageName2 = context.getPackageName();
				
				if (packageName2 == null || packageName2.length() == 0) {
					return false;
				}
			}
			// The stored packageName is always the context's own package. packageName2, which may
			// come from an argument or from dev.cer, is used only inside appSecret.
			packageName = context.getPackageName();

			this.packageName = packageName;
			this.apiKey = qikuKey;
			// appSecret has the form "sign;package", e.g. "AB:CD;pkg.name", and is the last piece
			// of the string hashed into sn.
			this.appSecret = appSign +";"+ packageName2;

			if(debug) {
				String packageLine = "signature: packageName:" + packageName;
				String sha1Line = "signature: sha1:" + appSign;
				String keyLine = "signature: key:" + qikuKey;
				String secretLine = "signature: appSecret:" + this.appSecret + ",key:" + apiKey;
			}
			
			initialized = true;			
		}
			catch (Throwable ex) {
			ex.printStackTrace();
			return false;
		}

		return true;
	}
	
	
	final String buildSignedUri(String originUri) {
		String _key = this.apiKey;
		String _appSecret = this.appSecret;
		long timeStamp = System.currentTimeMillis() / 1000;
		
		String pkg = instance.packageName;		
		if (instance.overridePackage != null && instance.overridePackage.length() > 0) {
			pkg = instance.overridePackage;
		}
		
		String waitSign = null;
		String sn = null;

		/*
		 * 将pkg参数添加到url中
		 */
		if (originUri.contains("?")) {
			int question = originUri.indexOf('?');
			String beforeFirstQuestion = originUri.substring(0, question);
			String afterFirstQuestion = originUri.substring(question + 1);

			originUri = beforeFirstQuestion + "?pkg=" + pkg + "&" + afterFirstQuestion;
		} else {
			originUri += "?pkg=" + pkg;
		}

		// Without "//" the scheme stays empty and the whole string is read as host plus path.
		int schemeEnd = originUri.indexOf("//");

		String scheme = "";
		String host = "";
		String path = "/";
		String params = "";
		if (schemeEnd != -1) {
			scheme = originUri.substring(0, schemeEnd + 2);
			originUri = originUri.substring(schemeEnd + 2);
		}

		int pathStart = originUri.indexOf('/');
		host = originUri;

		// The path still carries its query at this point; the query is split off next.
		if (pathStart != -1) {
			path = originUri.substring(pathStart);
			host = originUri.substring(0, pathStart);
		}

		int indexQuestion = path.indexOf('?');
		if (indexQuestion != -1) {
			// A "?" at the very end leaves params empty, so the signed string ends in "?".
			if (indexQuestion != path.length() - 1) {
				params = path.substring(indexQuestion + 1);
			}

			path = path.substring(0, indexQuestion);
		}

		// sn = md5(path?params#key#time#appSecret)
		StringBuilder sb = new StringBuilder();
		sb.append(path).append("?").append(params);
		waitSign = sb.toString();
		sn = md5Hex(waitSign + "#" + _key + "#" + timeStamp + "#" + _appSecret);

		// The scheme variable is reused to build the result URL.
		scheme = scheme + host + path + "?" + params;
		scheme += "&apikey=" + _key + "&active_time=" + timeStamp + "&" + "sn=" + sn;

		if(debug) {
			String uriLine = "signature: uri =" + scheme;
		}
		return scheme;
	}
	
	/**
	 * Hashes the encoded first signing certificate with SHA1 and formats it as colon-separated
	 * uppercase hex, e.g. "AB:01:...". Failures in the package lookup, certificate parsing or
	 * hashing are printed; a hashing failure leaves the result null.
	 */
	private static String getSigningSha1(Context context) {
		PackageManager pm = context.getPackageManager();//获取包管理器
		PackageInfo pinfo = null;
		String appSignature = null;
		
		String packageName = context.getPackageName();
		
		try {
	        pinfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Only the first signature of the package is used.
		byte[] certBytes = pinfo.signatures[0].toByteArray();
		
	    ByteArrayInputStream baseByteStream = new ByteArrayInputStream(certBytes);
	    CertificateFactory cf = null;
	    
	    try {
	    	cf = CertificateFactory.getInstance("X509");
	    } catch (CertificateException e1) {
	       e1.printStackTrace();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    X509Certificate cert = null;
	    
	    try {
	    	cert = (X509Certificate) cf.generateCertificate(baseByteStream);
	    } catch (CertificateException e) {
	        	e.printStackTrace();
	    } catch (Exception e) {
				e.printStackTrace();
	    }

		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			appSignature = toHexColon(md.digest(cert.getEncoded()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();				
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return appSignature;
	}

	
	/**
	 * Integer.toHexString sign-extends negative bytes, so -102 gives "ffffff9a" and only the last
	 * two characters, "9a", are kept. 10 gives "a", which is padded to "0a". Each byte is
	 * uppercased, and bytes are joined by ":" with none after the last.
	 */
	private static String toHexColon(byte[] fp) {
		StringBuilder sb = new StringBuilder(fp.length * 2);
		for (int i = 0; i < fp.length; i++) {
			String sh = Integer.toHexString(fp[i]);
			int len = sh.length();

			if (len == 1) {
				sh = "0" + sh;
			}

			if (len > 2) {
				sh = sh.substring(len - 2, len);
			}

			sb.append(sh.toUpperCase(Locale.US));

			if (i < fp.length - 1) {
				sb.append(':');
			}
		}

		return sb.toString();
	}
	
}
