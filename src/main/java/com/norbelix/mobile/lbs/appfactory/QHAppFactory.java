/*
 * Holds one static instance that gathers app and device settings during init, creates a handle
 * through AppFactoryEngine, and routes the public static calls to it by that handle. init takes an
 * api key, SHA1 and package name, reads all three from a bundled dev.cer resource when none is
 * given, and fills remaining gaps from manifest meta-data, the signing certificate and the
 * context. Once the handle is nonzero, repeat init calls return true at once, and done() zeroes it
 * before release. An oaid lookup runs on a background thread after creation and is pushed into the
 * engine when it finishes.
 */
package com.norbelix.mobile.lbs.appfactory;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.norbelix.mobile.lbs.datafactory.QHDataFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class QHAppFactory {
    /**
     * Only guards the message building in init, and setDebugMode copies it to the engine.
     */
    public static boolean debug = false;
    private String dataPath = "";
    private String resPath = "/";
    private String custPath = "/";
    private String cachePath = "/";
    private String tempPath = "/";
    /**
     * Default until init replaces it with DeviceUtils.getVerifyId.
     */
    private String userId = "qihoo_lbs";
    /**
     * Written from the background oaid thread started by init, then pushed to the engine.
     */
    String oaid = "";
    private String appKey = "";
    private String appVersion = "3.0.0";
    private String sha1 = "360lbs";
    private String packageName = "";
    /**
     * Set by initQuickApp before init runs; empty otherwise.
     */
    private String quickAppKey = "";

    Context context;
    /**
     * Zero means not created or already released; calls into the engine check it first, directly
     * or through getSingletonInstance.
     */
    long nativeHandle = 0;

    static QHAppFactory instance;

    /**
     * Values for setViewState; getViewState also returns 0, the foreground value, before init.
     */
    public static final int kViewState_Foreground = 0;
    public static final int kViewState_Background = 1;
    public static final int kViewState_OtherView = 2;
    public static final int kViewState_ForeLock = 3;

    static {
        // The native library is loaded before any native method can be called. Load failures are
        // printed and swallowed.
        loadLibrary("qhappfactory");
        // Created even when the library failed to load, since loadLibrary swallows the error.
        instance = new QHAppFactory();
    }

    /**
     * Only affects IMEI reads not yet cached, so call it before init, where the device id is first
     * computed and stored.
     */
    public static void enablePrivacyProtected(boolean status){
        DeviceUtils.privacyProtected = status;
    }

    /**
     * Loads the native library from the lib path if it exists there, otherwise from the system.
     **/
    public static void loadLibrary(String libName) {
        try {

            String libPath = null;
            // A non-empty lib path from SdkPaths is tried first, but only if the .so file
            // exists there. Otherwise the library is loaded from the system by name.
            if (SdkPaths.getLibPath().length() > 0) {

                // Example: lib path /data/app/x and name qhappfactory give
                // /data/app/x/libqhappfactory.so.
                libPath = SdkPaths.getLibPath() + "/lib" + libName + ".so";
            }

            if (libPath != null && new File(libPath).exists()) {
                System.load(libPath);
            } else {
                System.loadLibrary(libName);
            }

        } catch (Throwable throwable) {

            throwable.printStackTrace();
        }

    }

    public static String getSdkVersion() {
        return "3.3.0";
    }
    private static String tag = QHAppFactory.class.getSimpleName();
    private QHAppFactory() {
    }

    public static boolean init(Context context) {
        return QHAppFactory.init(context, null, null, null);
    }

    public static boolean init(Context context, String apiKey) {
        return QHAppFactory.init(context, apiKey, null, null);
    }

    /**
     * Returns true once a handle exists, and false when the key, SHA1 or package name is still
     * empty after every fallback; then no handle is made and a later call can try again.
     */
    public static boolean init(Context context, String apiKey, String sha1, String packageName) {
        if (instance.nativeHandle != 0) {
            return true;
        }
        android.content.pm.PackageManager pkgManager = null;
        android.content.pm.PackageInfo packageInfo = null;

        // do-while(false) lets break leave the block early; leaving this one only skips the
        // dev.cer defaults, and init continues below.
        do {
            if ((apiKey == null || apiKey.length() == 0) &&
                    (sha1 == null || sha1.length() == 0) && (packageName == null || packageName.length() == 0)) {

                // read from dev.cer
                String devInfo = readDevCert();
                // A missing resource or a decoding failure yields null and just skips these
                // defaults.
                if (devInfo == null) {
                    break;
                }
                if (devInfo.length() <= 0) {
                    break;
                }

                // The decoded text must have three fields, SHA1;package;key, e.g.
                // AB:CD;com.example.app;k1 gives sha1 AB:CD, packageName com.example.app and
                // apiKey k1; any other count ignores the file.
                String[] spInfo = devInfo.split(";");
                if (spInfo == null) {
                    break;
                }
                if (spInfo.length != 3) {
                    break;
                }

                sha1 = spInfo[0];
                packageName = spInfo[1];
                apiKey = spInfo[2];
                if (debug) {
                    String msg = "location init: [*dev*]" + '\t' + "packageName-->" + packageName + ','
                            + "SHA1-->" + sha1 + ',' + "apikey-->" + apiKey;
                }
            }
        } while (false);

        do {
            // Exceptions while gathering paths or package data are printed and swallowed; the
            // empty-value checks below then decide the outcome.
            try {
                // The application context is kept rather than the caller's, so the static instance
                // does not hold an Activity.
                instance.context = context.getApplicationContext();
                instance.userId = DeviceUtils.getVerifyId(context);

                instance.resPath = SdkPaths.getResPath(context);
                instance.custPath = SdkPaths.getCustPath(context);
                instance.cachePath = instance.resPath;
                instance.tempPath = instance.resPath;

                // package info
                pkgManager = context.getPackageManager();
                String appPackageName = context.getPackageName();

                packageInfo = pkgManager.getPackageInfo(appPackageName, 0);
                instance.appVersion = packageInfo.versionName;
                // With no explicit or dev.cer key, the key comes from the app's manifest
                // meta-data.
                if (apiKey == null || apiKey.length() == 0) {
                    ApplicationInfo appInfo = pkgManager.getApplicationInfo(appPackageName, PackageManager.GET_META_DATA);
                    if (appInfo != null && appInfo.metaData != null) {
                        apiKey = appInfo.metaData.getString("com.qihoo.lbs.KEY");
                    }
                }
                instance.appKey = apiKey;

                // getSha1 yields the signing certificate's SHA-1 as colon-separated uppercase hex.
                if (sha1 == null || sha1.length() == 0) {
                    //get sha1
                    sha1 = QHAppFactory.getSha1(context);
                }
                instance.sha1 = sha1;

                if (packageName == null || packageName.length() == 0) {
                    packageName = appPackageName;
                }
                instance.packageName = packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (debug) {
                String msg = "appfactory init - path:" + ",datapath:" +
                        instance.dataPath + ",cachepath:" +
                        instance.cachePath + ",mCustPath:" +
                        instance.custPath;
            }
            if (debug) {
                String msg = "appfactory init - dev:" + ",SHA1:" +
                        instance.sha1 + ",regpackage:" + instance.packageName + ",version:" +
                        instance.appVersion + ",userId:" + instance.userId + ",oaid:" + instance.oaid;
            }
            // Fields set above stay in place on failure, but nativeHandle stays zero, so init can
            // be called again.
            if (apiKey == null || apiKey.length() == 0)
                break;
            if (sha1 == null || sha1.length() == 0)
                break;
            if (packageName == null || packageName.length() == 0)
                break;

            // new Handler() binds to the calling thread's Looper and throws if it has none, so
            // init must run on a thread with a Looper; notifyMainThread posts land there.
            instance.mainHandler = new Handler();

            try {
                // Failures in the helper setup are ignored so they cannot stop init.
                QHSDKHelper.helperInit(context);
            } catch (Throwable throwable) {
            }
            QHDataFactory.getSingletonInstance().init();

            // instance.oaid is usually still empty here; the thread below supplies it later
            // through nativeSetOaid.
            instance.nativeHandle = instance.nativeCreateInstance(instance.context, instance.resPath, instance.custPath, instance.cachePath, instance.tempPath, instance.userId, instance.appKey, instance.packageName, instance.sha1, instance.quickAppKey, instance.appVersion, instance.oaid);

            // DeviceUtils.getOaid can block for up to 3000 ms, so it runs off the calling thread.
            Thread oaidInit = new Thread(new Runnable() {
                @Override
                public void run() {
                    instance.oaid = DeviceUtils.getOaid(instance.context);
                    // Same monitor as the static synchronized done(), so the handle cannot be
                    // released between the check and the call.
                    synchronized (QHAppFactory.class) {
                        if (instance.nativeHandle != 0) {
                            nativeSetOaid(instance.nativeHandle, instance.oaid);
                        }
                    }
                }
            });
            oaidInit.start();
            if (debug) {
                String msg = "createInstance=" + instance.nativeHandle;
            }

            return true;
        } while (false);

        return false;
    }

    /**
     * The quick-app key is stored even if init then returns early because a handle already exists,
     * and in that case the engine never receives it.
     */
    public static boolean initQuickApp(Context context, String apiKey, String quickappAppKey) {
        if (quickappAppKey == null || quickappAppKey.length() == 0) {
            return false;
        }
        instance.quickAppKey = quickappAppKey;
        return QHAppFactory.init(context, apiKey, null, null);
    }

    static public boolean isDebugMode() {
        try {
            // Before init getSingletonInstance throws; the catch turns that into false.
            long h = getSingletonInstance();
            if (h != 0) {
                return nativeIsDebugMode(h);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    static public void setDebugMode(boolean enable) {
        try {
            // The Java flag changes even before init; the engine copy only once a handle exists.
            debug = enable;
            long h = getSingletonInstance();
            if (h != 0) {
                nativeSetDebugMode(h, enable);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the engine stores the logger, so a call before init is lost.
     */
    static public void setLogger(String logger) {
        try {
            long h = getSingletonInstance();
            if (h != 0) {
                nativeSetLogger(h, logger);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The value reaches the engine only if the init thread's DeviceUtils.getOaid call runs
     * afterwards and returns it from the cache.
     */
    static public void setOAID(String oaid) {
        DeviceUtils.setOaid(oaid);
    }

    /**
     * The value is passed on as given, with no check against the kViewState_ constants.
     */
    public static void setViewState(int viewState) {
        try {
            long h = getSingletonInstance();
            if (h != 0) {
                nativeSetViewState(h, viewState);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getViewState() {
        try {
            long h = getSingletonInstance();
            if (h != 0) {
                return nativeGetViewState(h);
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * Only oaid reaches AppFactoryEngine.create; the paths, keys, package and version arguments
     * are not passed on.
     */
    static long nativeCreateInstance(Context ctx, String dataPath, String getCustPath, String cachePath, String getTempPath,  String getUserId, String appKey, String packageName, String sha1, String quickAppKey, String appVersion, String oaid) { return AppFactoryEngine.create(oaid); }

    static boolean nativeIsDebugMode(long handle) { return AppFactoryEngine.of(handle).debug; }

    static void nativeReleaseInstance(long handle) { AppFactoryEngine.release(handle); }

    static void nativeSetDebugMode(long h, boolean enable) { AppFactoryEngine.of(h).debug = enable; }

    static void nativeSetLogger(long h, String logger) { AppFactoryEngine.of(h).logger = logger; }

    static void nativeSetViewState(long h, int viewState) { AppFactoryEngine.of(h).viewState = viewState; }

    static int nativeGetViewState(long h) { return AppFactoryEngine.of(h).viewState; }

    static byte[] nativeReadEntireBinary(long h, int sizes[], String file, boolean bCache) { return AppFactoryEngine.readEntireBinary(sizes, file, bCache); }

    /**
     * Both request calls reach AppFactoryEngine.idle with the handle only.
     */
    static void nativeRequestData(long h, String peerName, byte[] data) { AppFactoryEngine.idle(h); }

    static void nativeOnCallbaclRequestData(long h, String peerName, byte[] data, byte[] arg) { AppFactoryEngine.idle(h); }

    static void nativeSetOaid(long h, String val) { AppFactoryEngine.of(h).oaid = val; }

    static void runOnMainThread(long h, long hData) { AppFactoryEngine.idle(h); }

    /**
     * Null before init; the application context after.
     */
    static public Context getContext() {
        return instance.context;
    }

    /**
     * Throws RuntimeException before init or after done(); the forwarding methods above catch it
     * as Exception.
     */
    static public long getSingletonInstance() {
        if (instance.nativeHandle == 0) {
            throw new RuntimeException("instance not init");
        }
        return instance.nativeHandle;
    }

    /**
     * Binds and waits up to 3000 ms on the calling thread if no oaid is cached; returns empty
     * before init because the context is null.
     */
    static public String getOAID() {
        return DeviceUtils.getOaid(instance.context);
    }

    static public String getDataPath() {
        return instance.dataPath;
    }

    static public String getResPath() {
        return instance.resPath;
    }

    static public String getCustPath() {
        return instance.custPath;
    }

    static public String getCacheDataPath() {
        return instance.cachePath;
    }

    static public String getTempPath() {
        return instance.tempPath;
    }

    static public String getUserId() {
        return instance.userId;
    }


    /**
     * Null until init, which is what notifyMainThread checks.
     */
    private Handler mainHandler;

    /**
     * Does nothing before init, because the handler is created there. Each post gets its own
     * runnable carrying hData.
     */
    protected static void notifyMainThread(long hData) {
        if (instance.mainHandler == null) {
            return;
        }
        MainThreadTask runnable = new MainThreadTask();
        runnable.param = hData;
        instance.mainHandler.post(runnable);
    }

    /**
     * The data factory is shut down first. The handle is zeroed before the native release, so
     * MainThreadTask and the other handle checks stop calling into the released instance.
     */
    public static synchronized void done() {
        if (instance.nativeHandle != 0) {
            QHDataFactory.getSingletonInstance().done();
            long handle = instance.nativeHandle;
            instance.nativeHandle = 0;
            nativeReleaseInstance(handle);
        }
    }

    /**
     * Hashes the full encoding of the signing certificate, not just its public key.
     */
    private static String getSha1(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;

        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the first signature is used; any further signers are ignored.
        Signature[] signatures = packageInfo.signatures;
        byte[] cert = signatures[0].toByteArray();

        InputStream input = new ByteArrayInputStream(cert);

        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        String hexString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(c.getEncoded());
            hexString = toHex(publicKey);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return hexString;
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so -1 gives ffffffff and only the last two
     * characters are kept; 10 gives a, padded to 0A. A 20-byte SHA-1 becomes 59 characters: 40 hex
     * digits and 19 colons.
     */
    private static String toHex(byte[] key) {
        StringBuilder hex = new StringBuilder(key.length << 1);
        for (int i = 0; i < key.length; i++) {
            String s = Integer.toHexString(key[i]);
            int len = s.length();
            if (len == 1) {
                s = "0" + s;
            }
            if (len > 2) {
                s = s.substring(len - 2, len);
            }
            hex.append(s.toUpperCase());
            if (i < key.length - 1) {
                hex.append(':');
            }
        }
        return hex.toString();
    }

    /**
     * Reads the dev.cer resource next to this class, Base64-decodes it and returns it as text, or
     * null if it is absent or any step fails.
     */
    private static String readDevCert() {
        InputStream devInStream = null;
        try {
            devInStream = QHAppFactory.class.getResourceAsStream("dev.cer");
            if (devInStream != null) {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len = 0;
                while ((len = devInStream.read(buffer, 0, 4096)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                devInStream.close();
                // Nulled after closing so the finally block does not close it a second time.
                devInStream = null;

                byte[] outArr = Base64.decode(outStream.toString(), 10);//10 = URL_SAFE | NO_WRAP
                outStream.close();
                return new String(outArr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (devInStream != null) {
                try {
                    devInStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Rechecks the handle when it runs, because done() may zero it between the post and execution.
     */
    private static class MainThreadTask implements Runnable {
        long param;

        @Override
        public void run() {
            if (instance.nativeHandle != 0) {
                runOnMainThread(instance.nativeHandle, param);
            }
        }
    }




    /**
     * Before init this logs and returns null instead of reaching the engine.
     */
    static public byte[] readEntireBinary(int sizes[],  String file, boolean bCache) {

        if (instance.nativeHandle != 0) {
            return nativeReadEntireBinary(instance.nativeHandle, sizes, file, bCache);
        }
        Log.e(tag, "AppFactory not init");
        return null;
    }
    /**
     * Copies one asset to destPath/file, keeping its subdirectories and overwriting an existing
     * file; errors are logged, not thrown.
     */
    static public void copyAssetFile(AssetManager am_, String file, String destPath) {
        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            myInput = am_.open(file);
            File outfile = new File(destPath, file);
            outfile.getParentFile().mkdirs();

            myOutput = new FileOutputStream(outfile);
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = myInput.read(buffer)) != -1) {
                myOutput.write(buffer, 0, length);
            }
            myInput.close();
            myOutput.flush();
            myOutput.close();
        } catch (Exception e) {
            Log.e("AppFactory", e.getMessage());
        } finally {
            if (myInput != null) {
                try {
                    myInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (myOutput != null) {
                try {
                    myOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both peer methods do nothing before init or after done().
     */
    static public void requestDataFromThisPeer(String peer, byte[] data) {
        if (instance.nativeHandle != 0) {
            nativeRequestData(instance.nativeHandle, peer, data);
        }
    }
    static public void onCallbackRequestDataToOtherPeer(String peer, byte[] arg, byte[] data) {
        if (instance.nativeHandle != 0) {
            nativeOnCallbaclRequestData(instance.nativeHandle, peer, arg, data);
        }
    }

}
