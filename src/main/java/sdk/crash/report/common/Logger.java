/*
 * Sends the SDK's log lines through one gate that writes to logcat only while SdkConfig's log
 * switch is on, adding a stack trace when one is given. Beside it are helpers the other parts
 * share: the app key and report policy kept in SharedPrefs, device and app identifiers, the
 * process name read from /proc, an upload trigger that runs now or on the SDK's task thread, and
 * HTTP connection setup with stream and byte conversions.
 */
package sdk.crash.report.common;

import android.content.Context;
import android.util.Log;

import app.report.StatReporter;
import device.id.DeviceIds;
import sdk.crash.report.SdkConfig;
import sdk.crash.report.task.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The SDK's log (written only while SdkConfig's logging is on) and the small helpers its parts share:
 * the app key, the device key, the report policy and the upload, HTTP and text.
 */
public final class Logger {

    /**
     * The switch is checked on each call, so turning logging on or off takes effect at once, and
     * the stack trace is built only when logging is on.
     */
    private static void log(int priority, String tag, String msg, Throwable e) {
        if (SdkConfig.isLogEnabled()) {
            Log.println(priority, tag, e == null ? msg : msg + "\n" + stackTraceOf(e));
        }
    }

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable e) {
        log(Log.DEBUG, tag, msg, e);
    }

    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable e) {
        log(Log.INFO, tag, msg, e);
    }

    public static void warn(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable e) {
        log(Log.ERROR, tag, msg, e);
    }

    /** Whether bit number bit is set: hasBit(4, 2) is true. */
    public static boolean hasBit(long value, int bit) {
        // Shifts the wanted bit down to position 0: for 4 (binary 100) and bit 2, 4 >> 2 is 1.
        return (value >> bit & 1) == 1;
    }

    public static String stackTraceOf(Throwable e) {
        StringWriter text = new StringWriter();
        // Captures the whole printStackTrace output, causes included, as text.
        e.printStackTrace(new PrintWriter(text));
        return text.toString();
    }

    public static void setAppKey(String appKey) {
        // Uses the SDK's stored context, which must be set before this is called.
        SharedPrefs.putString(SdkEnv.getContext(), "appkey", appKey);
    }

    public static String getAppKey(Context context) {
        // null until setAppKey has run.
        return SharedPrefs.getString(context, "appkey", null);
    }

    /** The device's M2 id; "" while the SDK has no context yet. */
    public static String getDeviceKey(Context context) {
        return context == null ? "" : DeviceIds.getId(context, DeviceIds.IdType.M2);
    }

    /** The version name set through SdkConfig, else the app's own. */
    public static String getAppVersion(Context context) {
        if (SdkEnv.versionName != null) {
            return SdkEnv.versionName;
        }
        // Falls back to the package manager's version name, and any exception there gives an empty
        // string.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getProcessName(int pid) {
        // cmdline holds the process arguments separated by NUL bytes, the first being the process
        // name: com.app:remote followed by NUL gives com.app:remote. A read error gives an empty
        // string.
        try (FileInputStream in = new FileInputStream("/proc/" + pid + "/cmdline")) {
            return readStream(in, "UTF-8").split("\0")[0];
        } catch (IOException e) {
            return "";
        }
    }

    /** 1: queued packages go out on the timer as well; 0: only at once (L9) or when asked. 1 until set. */
    public static long getReportPolicy(Context context) {
        return SharedPrefs.getLong(context, "local_report_policy", 1);
    }

    public static void resetReportPolicy(Context context) {
        // Removing the key brings back the default of 1 from getReportPolicy.
        SharedPrefs.remove(context, "local_report_policy");
    }

    /**
     * Sends the queued packages: now on this thread, or else queued on the SDK's thread, for a caller
     * that may itself be inside an upload.
     */
    public static void upload(Context context, boolean now) {
        if (now) {
            StatReporter.sendAllCached();
        } else {
            // The method reference hands sendAllCached to the executor, so the caller returns
            // before anything is sent.
            TaskExecutor.get(context).execute(StatReporter::sendAllCached);
        }
    }

    public static HttpURLConnection openConnection(String url, String method, Map<String, String> headers,
            String charset) throws IOException {
        // Only configures the connection; it does not connect, so callers can still set output or
        // more headers.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // The 15-second limits apply to connecting and to each read.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("Accept-Charset", charset);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    public static String readStream(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1 at the end of the stream, keeping everything in memory.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(charset);
    }

    /**
     * UTF-8 is always supported by the platform, so the empty fallback is not expected to run.
     */
    public static String bytesToString(byte[] bytes) {
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Each byte prints as two lowercase hex digits, with negative bytes taken as unsigned:
            // -1 gives ff and 10 gives 0a.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static void closeQuietly(Closeable closeable) {
        // Ignores a null argument and any IOException from close.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
