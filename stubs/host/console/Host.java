// The host's part of the console and the tests: plays the device and the Dart side around the app.
// It starts the local stand-in servers, points the app's settings at them, launches MainActivity
// under Robolectric, delivers method calls as Flutter's standard codec would, follows the Activities
// the app starts, and reports toasts, outside intents, logs and the calls the app makes to Dart.
package console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;

import com.norbelix.mobile.lbs.geocoder.GeocodeSearch;
import com.norbelix.mobile.lbs.search.Search;
import com.q360.mobile.columbus.MainActivity;
import com.qihoo360.accounts.userinfo.settings.AccountSettingsNavigator;
import com.qihoo360.accounts.userinfo.settings.SettingListBuilder;
import com.qihoo360.accounts.ui.AccountPageLauncher;
import com.qihoo360.accounts.ui.activity.QrcodeOkActivity;
import com.qihoo360.accounts.ui.base.BasePageActivity;
import com.qihoo360.accounts.ui.base.PageCallback;
import com.qihoo360.qos.QosService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import console.server.StatsServer;
import app.account.AccountConfig;
import app.account.http.task.StringTask;
import app.account.request.LoginManager;
import app.account.request.SmsCaptchaSender;
import app.account.request.callback.LoginCallback;
import app.account.request.callback.SmsSendCallback;
import app.account.request.model.LoginResult;
import app.account.request.rpc.AppConfig;
import app.account.request.model.ResultData;
import app.qos.AccountInfo;
import console.server.AccountServer;
import console.server.SearchServer;
import console.server.UpdateServer;
import device.OutsideServices;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import sdk.crash.report.common.SdkEnv;

public class Host {
    /** The certificate the app is signed with (a self-signed debug certificate, DER, Base64). */
    private static final String APP_CERTIFICATE = "MIIBSTCB8aADAgECAghmt/ONoGfnmjAKBggqhkjOPQQDAjAZMRcwFQYDVQQDEw5Db2x1bWJ1cyBEZWJ1ZzAgFw0yNjEyMTcwNTAyNDdaGA8yMTI2MTEyMzA1MDI0N1owGTEXMBUGA1UEAxMOQ29sdW1idXMgRGVidWcwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAARsTWpsfGH3OBVLTMzrEMGKaW9NySh/UKTOVxlphPkR4XNFpNM0+E5T0a//5F7pFO9rbc4pZAc99QoiDqhNzPs/oyEwHzAdBgNVHQ4EFgQUmwxl9qVbfJMlU5SyS8zcy+Git7gwCgYIKoZIzj0EAwIDRwAwRAIgRqNJZygF3GFQcZoog/MlUXlM0Mp1Moc/tNSn8JcIFlwCIFH6Batzc3sw4K3Csa01CEqMP5Y8r8W02GzieawjqNx5";

    /** The answer a method call got, as the Dart side sees it. */
    public static final class Reply {
        public String kind;
        public Object value;
        public String message;

        @Override
        public String toString() {
            if (kind == null) {
                return "";
            } else if (kind.equals("success")) {
                return "success " + json(value);
            } else if (kind.equals("error")) {
                return "error " + value + " " + message;
            }
            return kind;
        }
    }

    /** One Activity the app started, with the request it was started for. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private static final String[] POSITIONING = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    public final UpdateServer updateServer;
    public final StatsServer statsServer;
    public final AccountServer accountServer;
    private final SearchServer searchServer;
    /** Everything the host saw: "-> channel method args", "toast ...", "intent ...", "log ...". */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** The intents the app started for other apps (an install, a browser ...). */
    public final List<Intent> outsideIntents = new CopyOnWriteArrayList<>();
    private final Consumer<String> out;
    private final Deque<Screen> screens = new ArrayDeque<>();
    private final Application application;
    /** The wall time the device's elapsed-realtime clock counts from. */
    private final long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
    private int toastsSeen;
    private int logsSeen;
    /** The host whose pages are open, and the account of the last login they handed back. */
    private static Host current;
    public AccountInfo account;

    public Host(Consumer<String> out) throws Exception {
        this.out = out;
        application = RuntimeEnvironment.getApplication();
        // The device: its Android id, and shared storage mounted.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "5e7a1c0f93b2d4a8");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        updateServer = new UpdateServer(System.getProperty("update.release", "1.2.0.1002"),
                System.getProperty("update.desc", "Faster maps and a new route view."),
                "placeholder apk".getBytes(StandardCharsets.UTF_8));
        System.setProperty("qihoo.update.server", updateServer.url());
        searchServer = new SearchServer();
        Search.setURI_Authority(searchServer.authority());
        GeocodeSearch.setURI_Authority(searchServer.authority());
        // The device: the app is installed signed, and binding the QoS SDK's OAID service reaches it.
        PackageInfo app = shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName());
        app.signatures = new Signature[] {new Signature(Base64.decode(APP_CERTIFICATE, Base64.DEFAULT))};
        Intent qos = new Intent("com.qihoo360.qos.QosService").setPackage(application.getPackageName());
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(qos,
                new ComponentName(application, QosService.class), Robolectric.setupService(QosService.class).onBind(qos));
        statsServer = new StatsServer(this::report);
        SdkEnv.serverUrl = statsServer.url();
        // The account server answers as the HTTP proxy that AccountConfig names for every account
        // request. The device's SIM has the number its carrier vouches for, and WeChat is installed.
        accountServer = new AccountServer(application.getPackageName(), this::report);
        OutsideServices.phone = System.getProperty("device.phone", "+8613800138000");
        if (System.getProperty("account.onetap") != null) {
            accountServer.oneTap.retainAll(List.of(System.getProperty("account.onetap").split(",")));
        }
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(application.getPackageManager()).installPackage(wechat);
        // An e-mail account made elsewhere and not activated yet, given as "address:password".
        String unactivated = System.getProperty("account.unactivated");
        if (unactivated != null) {
            accountServer.addUnactivatedUser(unactivated.split(":", 2)[0], unactivated.split(":", 2)[1]);
        }
        AccountConfig.proxyHost = "127.0.0.1";
        AccountConfig.proxyPort = accountServer.port();
        // The device's network: the account server's host name (as in avatar links) leads there too.
        ProxySelector network = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return "account.example".equals(uri.getHost()) ? Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress("127.0.0.1", accountServer.port()))) : network.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // Location is on: GPS and network positioning.
        shadowOf(application.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        screens.push(new Screen(main, -1));
        engine().getDartExecutor().setDartSide((channel, call, callback) -> {
            report("-> " + channel + " " + call.method + " " + json(call.arguments));
            if (callback != null) {
                callback.success(null);
            }
        });
        idle();
    }

    public void close() {
        // As the Dart side does when the app ends: the account plugin lets go of its receiver.
        call("qihu_app_utils", "release", null);
        updateServer.stop();
        statsServer.stop();
        accountServer.stop();
        searchServer.stop();
    }

    public FlutterEngine engine() {
        return ((MainActivity) screens.getLast().controller.get()).getFlutterEngine();
    }

    public Activity top() {
        return screens.peek().controller.get();
    }

    /** Delivers a call from the Dart side, then lets the app finish its work. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.Result result = new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                answer("success", value, null);
            }

            @Override
            public void error(String code, String message, Object details) {
                answer("error", code, message);
            }

            @Override
            public void notImplemented() {
                answer("notImplemented", null, null);
            }

            private void answer(String kind, Object value, String message) {
                if (reply.kind == null) {
                    reply.kind = kind;
                    reply.value = value;
                    reply.message = message;
                }
            }
        };
        if (!engine().getDartExecutor().deliver(channel, new MethodCall(method, arguments), result)) {
            result.error("MissingPluginException", "No implementation found for method " + method
                    + " on channel " + channel, null);
        }
        idle();
        return reply;
    }

    /**
     * For tests that start from a logged-in user: logs the user in through the app's request layer,
     * with the password or, without one, with the SMS code the account server sends to the phone
     * number, and saves the account under QIHU_ACCOUNT_INFO as the account plugin does.
     */
    public AccountInfo login(String account, String password) {
        Object[] result = new Object[1];
        LoginManager manager = new LoginManager(application, AppConfig.getInstance(), listener(LoginCallback.class, result));
        if (password != null) {
            manager.loginByUsername(account, password, null, null, "q", "bool", null);
        } else {
            new SmsCaptchaSender.SmsCaptchaSenderBuilder(application).setCallback(listener(SmsSendCallback.class, null))
                    .build().send(account);
            idle();
            String code = null;
            for (String event : events) {
                code = event.startsWith("sms " + account + " ") ? event.substring(event.lastIndexOf(' ') + 1) : code;
            }
            manager.loginByPhone(account, code, null, null, "q", "bool", null);
        }
        idle();
        AccountInfo info = ((LoginResult) result[0]).getData();
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString("QIHU_ACCOUNT_INFO", info.toJson().toString()).commit();
        return info;
    }

    /** A listener that keeps the first argument of its first call in got[0] (when got is given). */
    private static <T> T listener(Class<T> type, Object[] got) {
        return type.cast(java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (got != null && got[0] == null && args != null) {
                got[0] = args[0];
            }
            return null;
        }));
    }

    /**
     * Opens the account settings with the saved account as the account plugin's openUserInfo does
     * (request code 36002), but with the rows given as groups of item ids, such as [[18],[19]]: the
     * rows openUserInfo does not ask for.
     */
    public void settings(String groups) throws Exception {
        String saved = PreferenceManager.getDefaultSharedPreferences(application).getString("QIHU_ACCOUNT_INFO", "");
        SettingListBuilder builder = new SettingListBuilder();
        JSONArray rows = new JSONArray(groups);
        for (int i = 0; i < rows.length(); i++) {
            SettingListBuilder.GroupBuilder group = builder.groupBuilder(builder, i + 1);
            for (int j = 0; j < rows.getJSONArray(i).length(); j++) {
                group.groupItem(rows.getJSONArray(i).getInt(j));
            }
            group.group();
        }
        AccountSettingsNavigator.openSettings(top(), new AccountInfo(new JSONObject(saved)), null, builder.build(), "SMS", 36002);
        idle();
    }

    /** Creates a platform view as the Dart side would and shows it on the Flutter surface. */
    public View view(String viewType, int id, Object arguments) {
        PlatformViewFactory factory = engine().getPlatformViewRegistry().getFactory(viewType);
        if (factory == null) {
            throw new IllegalArgumentException("no platform view type " + viewType);
        }
        PlatformView platformView = factory.create(top(), id, arguments);
        View view = platformView.getView();
        ((ViewGroup) top().findViewById(android.R.id.content)).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        idle();
        giveSurfaces(view);
        idle();
        return view;
    }

    /** As the device's compositor does once a view is laid out: each TextureView gets its surface. */
    private static void giveSurfaces(View view) {
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null) {
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false),
                    view.getWidth(), view.getHeight());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Presses the top window at (x, y) for ms milliseconds, moving to (toX, toY) before letting go. */
    public void touch(float x, float y, long ms, float toX, float toY) {
        View window = windows().get(0);
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        long up = SystemClock.uptimeMillis();
        if (toX != x || toY != y) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_MOVE, toX, toY, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /**
     * The device's GPS and network positioning report (latitude, longitude) at time (ms since the
     * epoch), with the accuracy (m), speed (m/s) and bearing that are not NaN.
     */
    public void fix(double latitude, double longitude, float accuracy, float speed, float bearing, long time) {
        for (String provider : POSITIONING) {
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            if (!Float.isNaN(accuracy)) {
                fix.setAccuracy(accuracy);
            }
            if (!Float.isNaN(speed)) {
                fix.setSpeed(speed);
            }
            if (!Float.isNaN(bearing)) {
                fix.setBearing(bearing);
            }
            fix.setTime(time);
            fix.setElapsedRealtimeNanos((time - bootTime) * 1000000L);
            shadowOf(application.getSystemService(LocationManager.class)).simulateLocation(fix);
        }
        idle();
    }

    /** Switches the device's GPS and network positioning on or off. */
    public void location(boolean on) {
        for (String provider : POSITIONING) {
            shadowOf(application.getSystemService(LocationManager.class)).setProviderEnabled(provider, on);
        }
        idle();
    }

    /** Runs the main looper as the clock goes on, until the app has been quiet for a while. */
    public void idle() {
        long deadline = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 6 && System.currentTimeMillis() < deadline) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || accountRequests().getActiveCount() > 0;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            busy |= followActivities();
            reportToastsAndLogs();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The account request layer's worker threads, busy while a request is on its way. */
    private static ThreadPoolExecutor accountRequests() {
        try {
            Field workers = StringTask.class.getDeclaredField("WORKERS");
            workers.setAccessible(true);
            return (ThreadPoolExecutor) workers.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean followActivities() {
        boolean changed = false;
        Screen top = screens.peek();
        if (top.controller.get().isFinishing() && screens.size() > 1) {
            screens.pop();
            ShadowActivity finished = shadowOf(top.controller.get());
            top.controller.pause().stop().destroy();
            Screen caller = screens.peek();
            caller.controller.resume();
            if (top.requestCode >= 0) {
                shadowOf(caller.controller.get()).callOnActivityResult(top.requestCode, finished.getResultCode(),
                        finished.getResultIntent());
                if (screens.size() == 1) {
                    Map<String, Object> extras = new LinkedHashMap<>();
                    Bundle bundle = finished.getResultIntent() == null ? null : finished.getResultIntent().getExtras();
                    for (String key : bundle == null ? new ArrayList<String>() : bundle.keySet()) {
                        Object value = bundle.get(key);
                        extras.put(key, value instanceof Parcelable ? value.getClass().getSimpleName() : value);
                    }
                    report("result " + top.requestCode + " " + finished.getResultCode() + " " + json(extras));
                }
            }
            changed = true;
        }
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            changed = true;
            Class<? extends Activity> activity = appActivity(started.intent);
            if (activity == null) {
                outsideIntents.add(started.intent);
                report("intent " + started.intent.getAction() + " " + started.intent.getData() + " "
                        + started.intent.getType());
                Intent answer = answer(started.intent);
                if (answer != null) {
                    shadowOf(top()).receiveResult(started.intent, Activity.RESULT_OK, answer);
                }
                continue;
            }
            screens.peek().controller.pause();
            screens.push(new Screen(Robolectric.buildActivity(activity, started.intent).setup(), started.requestCode));
        }
        return changed;
    }

    /**
     * The device's other apps: the user allows the permissions asked for, the camera takes a
     * photo, the album gives a picture from shared storage and the crop app cuts the square asked
     * for. Null for an intent no app here answers.
     */
    private Intent answer(Intent intent) {
        try {
            Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            switch (String.valueOf(intent.getAction())) {
                case PackageManager.ACTION_REQUEST_PERMISSIONS:
                    String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                    shadowOf(application).grantPermissions(names);
                    report("permission granted " + String.join(" ", names));
                    return new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]);
                case MediaStore.ACTION_IMAGE_CAPTURE:
                    picture(0xff00897b, 320, 240, application.getContentResolver().openOutputStream(output));
                    return new Intent();
                case Intent.ACTION_PICK:
                    File file = new File(Environment.getExternalStorageDirectory(), "DCIM/album.jpg");
                    file.getParentFile().mkdirs();
                    picture(0xfffb8c00, 240, 320, new FileOutputStream(file));
                    return new Intent().setData(Uri.fromFile(file));
                case "com.android.camera.action.CROP":
                    Bitmap source = BitmapFactory.decodeStream(application.getContentResolver().openInputStream(intent.getData()));
                    int side = Math.min(source.getWidth(), source.getHeight());
                    Bitmap square = Bitmap.createScaledBitmap(Bitmap.createBitmap(source, 0, 0, side, side),
                            intent.getIntExtra("outputX", side), intent.getIntExtra("outputY", side), true);
                    try (OutputStream out = application.getContentResolver().openOutputStream(output)) {
                        square.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                    return new Intent();
            }
        } catch (IOException e) {
            report("failed: " + e);
        }
        return null;
    }

    /** A picture of one colour, as JPEG. */
    private static void picture(int color, int width, int height, OutputStream out) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream stream = out) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> appActivity(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void reportToastsAndLogs() {
        int toasts = ShadowToast.shownToastCount();
        if (toasts > toastsSeen) {
            toastsSeen = toasts;
            report("toast " + ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            if (item.type >= Log.INFO) {
                report("log " + "VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg);
            }
        }
    }

    void report(String event) {
        events.add(event);
        if (out != null) {
            out.accept(event);
        }
    }

    /** The windows shown, the top one first: showing dialogs, then the top Activity. */
    public List<View> windows() {
        List<View> windows = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                windows.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        windows.add(top().getWindow().getDecorView());
        return windows;
    }

    public String screen() {
        StringBuilder text = new StringBuilder(top().getClass().getName()).append('\n');
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                text.append("dialog ").append(dialogs.get(i).getClass().getName()).append('\n');
                describe(dialogs.get(i).getWindow().getDecorView(), text);
            }
        }
        text.append("activity\n");
        describe(top().getWindow().getDecorView(), text);
        return text.toString().trim();
    }

    private void describe(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        CharSequence label = view instanceof TextView ? ((TextView) view).getText()
                : view instanceof WebView ? ((WebView) view).getUrl() : null;
        if (id != null || (label != null && label.length() > 0)) {
            text.append("  ").append(id == null ? "-" : id).append(' ').append(view.getClass().getSimpleName());
            if (label != null) {
                text.append(" \"").append(label).append('"');
            }
            if (!view.isEnabled()) {
                text.append(" disabled");
            }
            if (view instanceof Checkable) {
                text.append(((Checkable) view).isChecked() ? " checked" : " unchecked");
            }
            text.append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The top-most shown view with this id name (or text), in the top-most window that has one. */
    public View find(String idName) {
        return find(idName, null);
    }

    /** The same, among the views showing this text when text is given. */
    public View find(String idName, String text) {
        for (View window : windows()) {
            View found = find(window, idName, text);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("no shown view " + idName + (text == null ? "" : " \"" + text + "\""));
    }

    private static View find(View view, String idName, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (idName.equals(idName(view))
                && (text == null || view instanceof TextView && text.contentEquals(((TextView) view).getText()))
                || text == null && view instanceof TextView && idName.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), idName, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view, or the row it shows in (a list's item) when it takes no clicks itself. */
    public void tap(String idName) {
        tap(idName, null);
    }

    /**
     * Clicks the view (the one showing text, when given) or, where it takes no clicks, the view
     * holding it that does, as a finger on it would, or the list row it shows in.
     */
    public void tap(String idName, String text) {
        View view = find(idName, text);
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (!view.isClickable() && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        idle();
    }

    public void type(String idName, String text) {
        ((TextView) find(idName)).setText(text);
        idle();
    }

    public void back() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                dialogs.get(i).onBackPressed();
                idle();
                return;
            }
        }
        top().onBackPressed();
        idle();
    }

    /** The user goes to the home screen and comes back: the top Activity pauses and stops, then resumes. */
    public void home() {
        ActivityController<? extends Activity> top = screens.peek().controller;
        top.pause().stop();
        idle();
        top.restart().resume();
        idle();
    }

    /** Draws the top Activity and the dialogs on it into a PNG file. */
    public void shot(String file) throws IOException {
        View activity = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, activity.getWidth()), Math.max(1, activity.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            canvas.save();
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /**
     * Starts the account pages' host on a page key with these arguments (strings, booleans, numbers),
     * as AccountPageLauncher does for the account plugin; what the pages hand back comes as
     * "account ..." lines.
     */
    public void page(String key, Object arguments) {
        Bundle args = new Bundle();
        if (arguments instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) arguments).entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Boolean) {
                    args.putBoolean((String) entry.getKey(), (Boolean) value);
                } else if (value instanceof Integer) {
                    args.putInt((String) entry.getKey(), (Integer) value);
                } else {
                    args.putString((String) entry.getKey(), String.valueOf(value));
                }
            }
        }
        current = this;
        top().startActivityForResult(AccountPageLauncher.createPageIntent(top(), args, new PageOutcome(), key), 1);
        idle();
    }

    /** What the pages hand back, as the account plugin's listener hears it. */
    static class PageOutcome implements PageCallback {
        public boolean handleCode(int type, int code, String message) {
            current.report("account error " + code + " " + message);
            return false;
        }

        public boolean handleResult(BasePageActivity activity, ResultData result) {
            return report("login", (LoginResult) result);
        }

        public boolean handleErrorCode(int type, int code, String message) {
            current.report("account register error " + code + " " + message);
            return false;
        }

        public boolean handleErrorResult(BasePageActivity activity, ResultData result) {
            return report("registered", (LoginResult) result);
        }

        private static boolean report(String what, LoginResult result) {
            current.account = result.getData();
            current.report("account " + what + " qid=" + result.qid + " username=" + result.username + " mobile="
                    + result.mobile + " email=" + result.email);
            return false;
        }
    }

    /**
     * The user scans a PC's QR login code with the account of the last login: QrcodeOkActivity
     * starts on the link, or on a new code the account server shows when none is given.
     */
    public void qrscan(String link) throws Exception {
        // The last login: one the account plugin or the console's login saved, else one of the page command's.
        String saved = PreferenceManager.getDefaultSharedPreferences(application).getString("QIHU_ACCOUNT_INFO", "");
        AccountInfo user = saved.isEmpty() ? account : new AccountInfo(new JSONObject(saved));
        Intent scan = new Intent(top(), QrcodeOkActivity.class)
                .putExtra("_quc_accounts_qr_code", link != null ? link : accountServer.newQrCode())
                .putExtra("_quc_accounts_info", user)
                .putExtra("_quc_accounts_show_name", user == null ? null : user.getUsername());
        top().startActivityForResult(scan, 2);
        idle();
    }

    /** A JSON text as Flutter's standard codec would deliver it: HashMap, ArrayList, Integer ... */
    public static Object parse(String json) throws Exception {
        return json == null || json.trim().isEmpty() ? null : plain(new JSONTokener(json).nextValue());
    }

    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) value).get(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(plain(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    public static String json(Object value) {
        if (value == null) {
            return "null";
        } else if (value instanceof String) {
            return JSONObject.quote((String) value);
        } else if (value instanceof Map) {
            return new JSONObject((Map<?, ?>) value).toString();
        } else if (value instanceof Collection) {
            return new JSONArray((Collection<?>) value).toString();
        }
        Object wrapped = JSONObject.wrap(value);
        return wrapped == null ? String.valueOf(value) : wrapped.toString();
    }
}
