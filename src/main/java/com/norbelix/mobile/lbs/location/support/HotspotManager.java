/*
 * Gathers the inputs for a network location request. It owns a WifiScanner and a CellScanner, sets
 * their scan intervals on each call, and copies scan results, a recent GPS fix, local IP addresses
 * and DeviceUtils identifiers into a LocationRequest. start creates the scanners and system
 * services that the other methods read; scanHotspots calls it lazily. The usual order is
 * scanHotspots to fill the hotspot lists, then fillRequest, which refuses a request without
 * hotspots. Local IP lookups are cached for 30 seconds on the elapsed-realtime clock.
 */
package com.norbelix.mobile.lbs.location.support;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.location.LocationRequest;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

public final class HotspotManager
{
	private boolean started = false;
	private Context context;

	/** wifi 扫描间隔 */
	public static long wifiIntervalMs = 30000;

	/** 基站扫描间隔 */
	public static long cellIntervalMs = 8000;

	/**
	 * Default cell interval used instead of cellIntervalMs when scanHotspots is called with force
	 * set.
	 */
	public static long forcedIntervalMs = 5000;
	private long lastIpv4Time = 0;
	private long lastIpv6Time = 0;
	private String localIpv4;
	private String localIpv6;

	private WifiScanner wifiScanner;
	private CellScanner cellScanner;
	private ConnectivityManager connectivityManager;
	private LocationManager locationManager;
	private String packageName;

	public String deviceTag;

	/**
	 * Timeouts and maximum result ages passed to the scanners on every scanHotspots call.
	 */
	private static long wifiScanTimeoutMs = 10000;
	private static long cellScanTimeoutMs = 3000;
	private static long wifiScanMaxAgeMs = 60000;
	private static long cellScanMaxAgeMs = 30000;

	public HotspotManager(Context context)
	{
		this.context = context;
	}

	/**
	 * On API 17+ the age is elapsed realtime now minus the fix's elapsed realtime, converted by
	 * DebugLog.nanosPerMs, which makes it immune to wall-clock changes. Older platforms compare
	 * wall-clock time with getTime. If the newer path throws, the age is 0, so the fix counts as
	 * fresh.
	 */
	public static long getLocationAgeMs(Location location)
	{
		long ageMs = 0;
		if (Build.VERSION.SDK_INT >= 17)
		{
			try
			{
				ageMs = location.getElapsedRealtimeNanos() / DebugLog.nanosPerMs;
				ageMs = SystemClock.elapsedRealtime() - ageMs;
			}
			catch (Throwable e)
			{
				ageMs = 0;
				e.printStackTrace();
			}
		}
		else
		{
			ageMs = System.currentTimeMillis() - location.getTime();
		}
		return ageMs;
	}

	/**
	 * Returns the last GPS fix only if its accuracy is absent or at most 10,000 m and its age is
	 * under freshnessMs. Otherwise it returns null, including when the lookup throws.
	 */
	private Location getFreshGpsLocation(long freshnessMs)
	{
		Location location = null;
		try
		{
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null)
				return null;
			if (location.hasAccuracy()
					&& location.getAccuracy() > 10000.0F)
			{
				if (DebugLog.isEnabled())
					DebugLog.log("discard gps result:" + location + ",Accuracy="
						+ location.getAccuracy());
				location = null;
				return location;
			}

			if (getLocationAgeMs(location) < freshnessMs)
				return location;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the first non-loopback IPv4 address across the interfaces and refreshes at most
	 * every 30 s; between refreshes the cached value, possibly null, is returned. On
	 * SocketException the value becomes null but lastIpv4Time is not updated, so the next call
	 * retries.
	 */
	private String getLocalIpv4()
	{
		try
		{
			long now = SystemClock.elapsedRealtime();
			if (now - lastIpv4Time > 30000L)
			{
				try
				{
					InetAddress inetAddress = null;
					boolean found = false;
					String result = null;
					for (Enumeration<NetworkInterface> en = NetworkInterface
																.getNetworkInterfaces(); en.hasMoreElements()
							&& !found;)
					{
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
								.hasMoreElements();)
						{
							inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress()
									&& inetAddress instanceof Inet4Address)
							{
								result = inetAddress.getHostAddress().toString();
								found = true;
								break;
							}
						}
					}
					localIpv4 = result;
					lastIpv4Time = now;
				}
				catch (SocketException ex)
				{
					ex.printStackTrace();
					localIpv4 = null;
				}
				if (DebugLog.isEnabled())
				{
					DebugLog.log("local ipv4:" + localIpv4);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return localIpv4;
	}

	/**
	 * Joins every non-loopback, non-link-local IPv6 address with "+" and URL-encodes the result.
	 * For example, 2001:db8::1 and 2001:db8::2 become "2001%3Adb8%3A%3A1%2B2001%3Adb8%3A%3A2".
	 */
	private String getLocalIpv6()
	{
		try
		{
			long now = SystemClock.elapsedRealtime();
			if (now - lastIpv6Time > 30000L)
			{
				try
				{
					InetAddress inetAddress = null;
					String ipv6 = "";
					Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
					for (; en.hasMoreElements();)
					{
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
								.hasMoreElements();)
						{
							inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()
									&& inetAddress instanceof Inet6Address)
							{
								String host = ((Inet6Address) inetAddress).getHostAddress();
								if (ipv6.length() > 0)
									ipv6 = ipv6 + "+" + host;
								else
									ipv6 = host;
							}
						}
					}
					localIpv6 = URLEncoder.encode(ipv6, "UTF-8");
					lastIpv6Time = now;
				}
				catch (SocketException ex)
				{
					ex.printStackTrace();
					localIpv6 = null;
				}
				if (DebugLog.isEnabled())
				{
					DebugLog.log("local ipv6:" + localIpv6);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return localIpv6;
	}

	/**
	 * Returns at once after a successful run. If anything throws, started stays false and the next
	 * scanHotspots tries again.
	 */
	public final void start()
	{
		if (started)
			return;
		try
		{
			wifiScanner = new WifiScanner(context);
			cellScanner = new CellScanner(context);
			context.getSystemService(Context.TELEPHONY_SERVICE);
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			packageName = context.getPackageName();

			wifiScanner.start();
			cellScanner.start();
			started = true;
			DebugLog.log("HotspotManager started:" + DeviceUtils.getVerifyId(context));
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Applies the same accuracy and age rules as getFreshGpsLocation, with freshness in
	 * milliseconds, and returns only a boolean.
	 */
	public final boolean hasRecentGpsFix(int freshness)
	{
		try
		{
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null)
				return false;
			if (location.hasAccuracy()
					&& location.getAccuracy() > 10000.0F)
			{
				if (DebugLog.isEnabled())
					DebugLog.log("discard gps result:" + location + ",Accuracy="
						+ location.getAccuracy());
				return false;
			}

			if (getLocationAgeMs(location) < freshness)
				return true;
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Needs a request that already holds hotspots, so call scanHotspots first. It can block up to
	 * 3 s inside DeviceUtils.fetchOaid. Any exception returns false, and fields set before the
	 * failure stay set.
	 */
	public final boolean fillRequest(LocationRequest request, boolean goneFlag)
	{
		try
		{
			if (!request.hasHotspots())
				return false;
			request.hashedDeviceId = DeviceUtils.getHashedDeviceId(context);
			request.verifyId = DeviceUtils.getVerifyId(context);
			request.oaid = DeviceUtils.fetchOaid(context);
			request.extra = DeviceUtils.getExtra();
			request.gpsLocation = getFreshGpsLocation(10000L);

			request.currentWifi = wifiScanner.getCurrentWifi();
			request.localIpv4 = getLocalIpv4();
			request.localIpv6 = getLocalIpv6();
			request.packageName = packageName;
			request.deviceTag = deviceTag;

			// Model, MAC hash and SDK version are static on LocationRequest, so each is computed
			// once per process.
			if (TextUtils.isEmpty(LocationRequest.model))
			{
				String model = URLEncoder.encode(Build.MODEL, "UTF-8");
				if (!TextUtils.isEmpty(model))
				{
					// Cuts the encoded model to 16 characters without splitting a %XX escape. If
					// lastIndexOf('%', 15) finds 14, then 14 > 13, so end becomes 14 and the
					// partial "%4" is dropped.
					if (model.length() > 16)
					{
						int end = 16;
						int pct = model.lastIndexOf('%', end - 1);
						if (pct > end - 3)
							end = pct;
						model = model.substring(0, end);
					}
					LocationRequest.model = model;
				}
			}
			// Skipped entirely when macAddressDisabled is set; only the MD5 of the MAC is kept.
			if (!macAddressDisabled && TextUtils.isEmpty(LocationRequest.macHash))
			{
				WifiManager wifi = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				String mac = info.getMacAddress();
				if (!TextUtils.isEmpty(mac))
				{
					LocationRequest.macHash = DeviceUtils.md5(mac);
				}
			}
			if (TextUtils.isEmpty(LocationRequest.sdkVersion))
				LocationRequest.sdkVersion = URLEncoder.encode(Build.VERSION.SDK, "UTF-8");
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Each interval is the larger of allowedAge and the default, tripled when needsSlowScan
	 * reports true. With allowedAge 10000 and the defaults, wifi gets 30000 ms and cell 10000 ms;
	 * slowed, they are 90000 and 30000. Returns false when a scanner throws or data.hasHotspots()
	 * is false.
	 */
	public final boolean scanHotspots(LocationRequest data, boolean force, long allowedAge)
	{
		if (DebugLog.isEnabled())
			DebugLog.log("netlocation ----  getHotspots start ---- ");
		if (!started)
		{
			start();
		}

		try
		{
			boolean cellEnabled = cellScanner.needsSlowScan();
			long wifiInterval = Math.max(allowedAge, wifiIntervalMs);
			if (cellEnabled)
				wifiInterval *= 3;
			wifiScanner.setScanInterval(wifiInterval);

			long cellInterval = Math.max(allowedAge, force ? forcedIntervalMs : cellIntervalMs);
			if (cellEnabled)
				cellInterval *= 3;
			cellScanner.setScanInterval(cellInterval);

			// Stamped before scanning, so scanTime marks when the scans began.
			data.scanTime = SystemClock.elapsedRealtime();
			data.wifiHotspots = wifiScanner.scan(wifiScanTimeoutMs, wifiScanMaxAgeMs);
			data.wifiScanInfo = wifiScanner.getScanInfo();
			data.cellHotspots = cellScanner.scan(cellScanTimeoutMs, cellScanMaxAgeMs);
			data.cellScanInfo = cellScanner.getScanInfo();

			if (!data.hasHotspots())
				return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public final void stop()
	{
		wifiScanner.stop();
		cellScanner.stop();
		started = false;
		DebugLog.log("HotspotManager stop");
	}


	public final int getWifiApCount()
	{
		return wifiScanner.getApCount();
	}

	/**
	 * Returns false before start, because connectivityManager is still null.
	 */
	public final boolean isNetworkAvailable()
	{
		if (connectivityManager == null)
			return false;
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null)
			return false;
		if (info.isAvailable())
			return true;
		return false;
	}

	public final boolean isCellEnabled()
	{
		return cellScanner.isEnabled();
	}

	/**
	 * Shortens the cell interval to 3 s until the next scanHotspots call overwrites it with its
	 * computed interval.
	 */
	public final void requestCellRefresh()
	{
		cellScanner.setScanInterval(3000L);
	}

	/** 是否禁止取MAC，默认值false */
	public static boolean macAddressDisabled = false;
}
