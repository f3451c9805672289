// Stand-in for the vendor's update SDK: asks the update server named by the app's update config (or by
// the setting qihoo.update.server) whether a newer version exists, and downloads it into the app's files.
// Callbacks come on a background thread, one thread per task.
package com.qihoo.antivirus.update;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.Uri;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class UpdateCommand {
    public static final int FLAG_FORCE = 1;
    public static final int FLAG_PACKAGE = 2;
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_DOWNLOAD = 2;

    private static final AtomicLong nextTaskId = new AtomicLong(1);
    private static final Set<Long> cancelled = ConcurrentHashMap.newKeySet();

    public static long checkOnly(Context context, String configPath, String version, Map<String, String> params,
                                 boolean flag, IUpdateCallback callback) {
        return start(context, configPath, version, params, false, callback);
    }

    public static long downloadOnly(Context context, String configPath, String version, Map<String, String> params,
                                    boolean flag, IUpdateCallback callback) {
        return start(context, configPath, version, params, true, callback);
    }

    public static boolean isForceUpdate(int flag) {
        return (flag & FLAG_FORCE) != 0;
    }

    public static boolean isPackageUpdate(int flag) {
        return (flag & FLAG_PACKAGE) != 0;
    }

    public static void cancel(long taskId) {
        if (taskId > 0) {
            cancelled.add(taskId);
        }
    }

    private static long start(Context context, String configPath, String version, Map<String, String> params,
                              boolean download, IUpdateCallback callback) {
        long taskId = nextTaskId.getAndIncrement();
        String server = serverOf(context, configPath);
        Thread task = new Thread(() -> run(context, server, taskId, version, params, download, callback),
                "update-task-" + taskId);
        task.setDaemon(true);
        task.start();
        return taskId;
    }

    private static void run(Context context, String server, long taskId, String version, Map<String, String> params,
                            boolean download, IUpdateCallback callback) {
        try {
            Uri.Builder check = Uri.parse(server).buildUpon().appendPath("check").appendQueryParameter("ver", version);
            for (Map.Entry<String, String> param : params.entrySet()) {
                check.appendQueryParameter(param.getKey(), param.getValue());
            }
            JSONObject answer;
            try {
                answer = new JSONObject(new String(fetch(check.build().toString()), "UTF-8"));
            } catch (Exception e) {
                callback.OnError("", ERROR_NETWORK, String.valueOf(e.getMessage()));
                return;
            }
            if (!answer.optBoolean("update")) {
                callback.OnFileUpdate(Collections.<UpdateFileInfo>emptyList(), 0, null);
                callback.OnFileUpdateComplete(false);
                return;
            }
            UpdateFileInfo info = new UpdateFileInfo();
            info.name = answer.getString("name");
            info.ver = answer.getString("ver");
            info.desc = answer.optString("desc");
            info.flag = answer.optInt("flag");
            info.size = answer.optLong("size");
            List<UpdateFileInfo> list = new ArrayList<>();
            list.add(info);
            callback.OnFileUpdate(list, info.size, null);
            boolean failed = false;
            if (download && info.downloadAllowed && !cancelled.contains(taskId)) {
                String url = Uri.parse(server).buildUpon().appendPath("file").build().toString();
                failed = !downloadTo(context, url, taskId, info, callback);
            }
            if (!cancelled.contains(taskId)) {
                callback.OnFileUpdateComplete(failed);
            }
        } catch (Exception e) {
            android.util.Log.e("UpdateCommand", "update task " + taskId + " failed", e);
        }
    }

    private static boolean downloadTo(Context context, String url, long taskId, UpdateFileInfo info,
                                      IUpdateCallback callback) throws Exception {
        File dir = new File(context.getFilesDir(), "update");
        File file = new File(dir, info.name);
        callback.OnFileDownloadingBegin(info.name);
        long done = 0;
        try {
            dir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (cancelled.contains(taskId)) {
                        file.delete();
                        return true;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    callback.OnFileDownloadingProgress(info.name, done, total);
                }
            }
        } catch (IOException e) {
            file.delete();
            callback.OnError(info.name, ERROR_DOWNLOAD, String.valueOf(e.getMessage()));
            callback.OnDataFileUpdated(file.getPath(), true);
            return false;
        }
        callback.OnFileDownloadingEnd(info.name, done, done);
        callback.OnDataFileUpdated(file.getPath(), false);
        return true;
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != 200) {
            throw new IOException("update server answered " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The setting wins; else the server attribute of the config the app ships at configPath. */
    private static String serverOf(Context context, String configPath) {
        String setting = System.getProperty("qihoo.update.server");
        if (setting != null) {
            return setting;
        }
        String name = configPath.substring(configPath.lastIndexOf('/') + 1).replace(".xml", "");
        int id = context.getResources().getIdentifier(name, "xml", context.getPackageName());
        try (XmlResourceParser parser = context.getResources().getXml(id)) {
            while (parser.next() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlResourceParser.START_TAG && parser.getAttributeValue(null, "server") != null) {
                    return parser.getAttributeValue(null, "server");
                }
            }
        } catch (Exception e) {
            android.util.Log.e("UpdateCommand", "cannot read " + configPath, e);
        }
        return "";
    }
}
