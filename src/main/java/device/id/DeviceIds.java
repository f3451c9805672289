/*
 * Returns a device identifier of a chosen kind, preferring a value already recorded over reading
 * the hardware again. getId checks SharedPrefs first; unless searchOnly is set, it then tries the
 * secure setting "at_m2" (M2 only), then StubProvider, then SdCardStore, and copies a hit back
 * into the stores checked before it. Only when all of these miss does it read the raw source
 * (IMEI, Android ID, ro.serialno, Wi-Fi MAC, or all three for M2). It MD5-hashes that value and,
 * through saveAll, writes it to every store. Most failures are printed and end in an empty string
 * rather than an exception.
 */
package device.id;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceIds {
	/**
	 * Each constant's name() is also the key used in every store.
	 */
	public enum IdType {
		IMEI, AndroidID, SerialNo, MAC, M2
	}

	private static boolean debugEnabled = false;

	/**
	 * Uses searchOnly false, so a miss reads the device and saves the result everywhere.
	 */
	public static String getId(Context context, IdType type) {
		return getId(context, type, false);
	}

	/**
	 * Looks up ANDROID_ID through Settings.System first and falls back to Settings.Secure only on
	 * null; the result can still be null.
	 */
	private static String getAndroidId(Context context) {
		String id = Settings.System.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	/**
	 * On API 23 and later, tries the wlan0 interface, then the wlan0 sysfs file, then eth0's file;
	 * otherwise, or when all of these yield nothing, it asks WifiManager, which throws on the
	 * 02:00:00:00:00:00 placeholder.
	 */
	private static String getWlanMac(Context context) throws Exception {
		//方案一
		if(Build.VERSION.SDK_INT >= 23) {
			try {
				List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface nif : all) {
					// Only the interface named wlan0 is used; all others are skipped.
					if (!nif.getName().equalsIgnoreCase("wlan0"))
						continue;
					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						// A null address ends the search and falls through to the next source.
						break;
					} else {
						StringBuilder res1 = new StringBuilder();
						for (byte b : macBytes) {
							// Each byte becomes two uppercase hex digits and a colon, e.g. {0x0A,
							// 0x1B} gives "0A:1B:", and the trailing colon is then removed to give
							// "0A:1B".
							res1.append(String.format("%02X:",b));
						}
						if (res1.length() > 0) {
							res1.deleteCharAt(res1.length() - 1);
						}
						// An empty address array reaches here as "" and is returned without trying
						// later sources.
						return res1.toString();
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			//方案二
			LineNumberReader lnr = null;
			InputStreamReader ir = null;
			String macSerial0 = null;
			Process pp = null;
			try {
				pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
				ir = new InputStreamReader(pp.getInputStream());
				lnr = new LineNumberReader(ir);
				String line = "";
				while (line != null) {
					line = lnr.readLine();
					if (line != null) {
						// Only the first line of output is kept, trimmed.
						macSerial0 = line.trim();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs whether or not reading failed, so the readers and the child process are
				// released.
				SdCardStore.closeQuietly(lnr);
				SdCardStore.closeQuietly(ir);
				if (pp != null) {
					pp.destroy();
				}
			}
			if (macSerial0 == null) {
				macSerial0 = "";
			}
			// Output without a colon is treated as no address.
			if (!macSerial0.contains(":")) {
				macSerial0 = "";
			}
			if (!TextUtils.isEmpty(macSerial0)) {
				return macSerial0;
			}
			//方案三
			if ("".equals(macSerial0)) {
				String ethMac = "";
				try {
					// Keeps 17 characters, the length of "AA:BB:CC:DD:EE:FF"; shorter content
					// throws, is caught, and leaves "".
					ethMac = readFileText("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
				} catch (Exception e) {
					e.printStackTrace();
				}
				macSerial0 = ethMac;
			}

			if (!macSerial0.contains(":")) {
				macSerial0 = "";
			}
			if (!TextUtils.isEmpty(macSerial0)) {
				return macSerial0;
			}
		}
		// Reached on APIs below 23, or when no earlier source returned an address.
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			return "";
		}
		WifiInfo info = wifi.getConnectionInfo();
		if (info == null) {
			return "";
		}
		String mac = info.getMacAddress();
		if (mac == null) {
			mac = "";
		}
		//mac获取失败
		if (mac.equals("02:00:00:00:00:00")) {
			// In getId this is caught, so the MAC stays "" and is not saved.
			throw new Exception("权限不足");
		}
		return mac;
	}

	/**
	 * Reads the stores in order: SharedPrefs, the "at_m2" setting (M2), StubProvider, then
	 * SdCardStore. With searchOnly, only SharedPrefs is consulted, and a fresh read is returned
	 * without being saved.
	 */
	public static String getId(Context context, IdType type, boolean searchOnly) {
		String prefName = type.name();
		try {
			String value = SharedPrefs.getValue(context, prefName, null);
			// Any stored value, including a saved empty string, is returned as is and is not read
			// again.
			if(value != null) return value;

			if(!searchOnly) {
				if(type == IdType.M2) {
					value = Settings.Secure.getString(context.getContentResolver(), "at_m2");
					if (!TextUtils.isEmpty(value)) {
						// A hit here is copied only into SharedPrefs.
						SharedPrefs.putValue(context, prefName, value);
						return value;
					}
				}
				value = StubProvider.fetchValue(context, prefName);
				if(value != null) {
					// Copies the StubProvider value into the "at_m2" setting (M2) and SharedPrefs.
					saveToSettings(context, type, value);
					return value;
				}
				value = SdCardStore.readValue(context, prefName);
				if(value != null) {
					// Copies the SdCardStore value into StubProvider, the "at_m2" setting (M2) and
					// SharedPrefs.
					persist(context, type, value);
					return value;
				}
			}
			// Shortly after boot an empty id is not stored, as it may only be unavailable yet.
			switch (type) {
				case IMEI: {
					String imei = "";
					try {
						imei = getImei(context);
						if (!TextUtils.isEmpty(imei)) {
							imei = Md5Hasher.md5(imei);
						} else if (SystemClock.elapsedRealtime() < 1000 * 60 * 10) {
							// 1000 * 60 * 10 ms is ten minutes of uptime. Throwing skips saveAll,
							// so an early empty result is returned unsaved, while an empty result
							// after ten minutes is stored.
							throw new Exception("获取失败");
						}
						if (!searchOnly) {
							saveAll(context, type, imei);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Either the MD5 hash or "".
					return imei;
				}
				case AndroidID: {
					String androidId = "";
					try {
						androidId = getAndroidId(context);
						if (!TextUtils.isEmpty(androidId)) {
							androidId = Md5Hasher.md5(androidId);
						} else if (SystemClock.elapsedRealtime() < 1000 * 60 * 10) {
							throw new Exception("获取失败");
						}
						if (!searchOnly) {
							saveAll(context, type, androidId);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return androidId;
				}
				case SerialNo:
					String serialNo = "";
					try {
						serialNo = getSerialNo();
						if (!TextUtils.isEmpty(serialNo)) {
							serialNo = Md5Hasher.md5(serialNo);
						} else if (SystemClock.elapsedRealtime() < 1000 * 60 * 10) {
							throw new Exception("获取失败");
						}
						if (!searchOnly) {
							saveAll(context, type, serialNo);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return serialNo;
				case MAC:
					String mac = "";
					try {
						// May throw on the placeholder MAC; the catch below leaves mac as "".
						mac = getWlanMac(context);
						if (mac == null) {
							mac = "";
						}
						if(!TextUtils.isEmpty(mac)){
							mac = Md5Hasher.md5(mac);
						}else if (SystemClock.elapsedRealtime() < 1000 * 60 * 10){
							throw new Exception("获取失败");
						}
						if (!searchOnly) {
							saveAll(context, type, mac);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return mac;
				case M2: {
					String imei1 = "";
					try {
						imei1 = getImei(context);
					} catch (Exception ignored) {
					}
					String androidId1 = "";
					try {
						androidId1 = getAndroidId(context);
						// Without this, a null ID would be concatenated below as the text "null".
						if (androidId1 == null) {
							androidId1 = "";
						}
					} catch (Exception ignored) {
					}
					String serialNo1 = "";
					try {
						serialNo1 = getSerialNo();
					} catch (Exception ignored) {
					}
					// Hashes the three raw values concatenated, even if some are empty. There is
					// no uptime check, so the result is saved whenever searchOnly is false.
					String sImei2 = Md5Hasher.md5(imei1 + androidId1 + serialNo1);
					if (!searchOnly) {
						saveAll(context, type, sImei2);
					}
					return sImei2;
				}
				default:
					break;
			}
		} catch(Exception e) {
			// Store or reader failures end here and fall through to the empty result;
			// OutOfMemoryError and StackOverflowError are also swallowed.
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (StackOverflowError e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Writes StubProvider, then the "at_m2" setting and SharedPrefs. saveAll puts SdCardStore in
	 * front of this.
	 */
	private static void persist(Context context, IdType type, String value) {
		StubProvider.storeValue(context, type.name(), value);
		saveToSettings(context, type, value);
	}

    public static boolean isDebug() {
        return DeviceIds.debugEnabled;
    }

    /**
     * Writing a secure setting needs WRITE_SECURE_SETTINGS and otherwise throws, which is ignored;
     * SharedPrefs is written regardless.
     */
    private static void saveToSettings(Context context, IdType type, String value) {
		if(type == IdType.M2) {
			try {
				Settings.Secure.putString(context.getContentResolver(), "at_m2", value);
			} catch(Exception ignored) {

			}
		}
		SharedPrefs.putValue(context, type.name(), value);
	}

	/**
	 * Returns "" when there is no TelephonyManager or no device ID. A permission SecurityException
	 * propagates to callers, which catch it.
	 */
	private static String getImei(Context context) {
		String imei = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			if (tm.getDeviceId() != null) {
				imei = tm.getDeviceId();
			}
		}
		return imei;
	}

	/**
	 * Calls the hidden SystemProperties.get through reflection; any reflection failure propagates
	 * to the caller.
	 */
	private static String getSerialNo() throws Exception {
		final Class<?> systemProperties;
		systemProperties = Class.forName("android.os.SystemProperties");
		final Method get = systemProperties.getMethod("get", String.class);
		return (String) get.invoke(systemProperties, "ro.serialno");
	}

	private static String readFileText(String filename) throws Exception {
		Reader r = new FileReader(filename);
		String s = readAll(r);
		r.close();
		return s;
	}

	/**
	 * Reads in 4096-char chunks until read returns -1, then returns the whole text.
	 */
	private static String readAll(Reader r) throws Exception {
		StringBuilder sb = new StringBuilder();
		final char[] buffer = new char[4096];
		for(; ; ) {
			int rd = r.read(buffer);
			if(rd < 0) break;
			sb.append(buffer, 0, rd);
		}
		return sb.toString();
	}

	/**
	 * Writes SdCardStore first, then every store covered by persist.
	 */
	private static void saveAll(Context context, IdType type, String value) {
		SdCardStore.saveValue(context, type.name(), value);
		persist(context, type, value);
	}
}
