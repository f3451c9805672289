/*
 * Persists a small string map as a JSON object in a hidden file under a fixed directory on mounted
 * external storage. readValue and saveValue both resolve the path through getIdFilePath and read
 * the whole file. They pass its bytes through Crypto.transform with the same fixed key before
 * parsing. saveValue then sets one key, transforms the serialized JSON back to bytes and
 * overwrites the file. The storage root is cached in a static field after its first successful
 * lookup.
 */
package device.id;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

class SdCardStore {
    /**
     * Stays null until storage is first seen mounted, so an unmounted result is tried again on the
     * next call.
     */
    private static String cachedRoot = null;

    // 外部存储上设备ID文件的路径
    protected static String getIdFilePath(Context context) {
        // An empty return means no mounted storage, and both callers then give up. The directory
        // is created on every call, and the result of that attempt is not checked here.
        if (cachedRoot == null) {
            String root = getExternalRoot();
            if (root == null) {
                return "";
            } else {
                cachedRoot = root;
            }
        }

        String dir = joinPath(cachedRoot, "360/");
        ensureDir(dir);

        return joinPath(dir, ".deviceId");
    }

    private static String getExternalRoot() {
        String result = null;
        try {
            String state = Environment.getExternalStorageState();
            if (TextUtils.isEmpty(state)) {
                return null;
            }

            if (state.equals(Environment.MEDIA_MOUNTED)) {
                result = Environment.getExternalStorageDirectory().toString();
            }
        } catch (Exception e) {
        }
        return result;
    }


    private static String joinPath(String path, String file) {
        if (path == null) {
            path = "";
        }

        if (file == null) {
            file = "";
        }

        StringBuffer result = new StringBuffer(path);
        // A separator is added only when missing, so joinPath("/a", "x") and joinPath("/a/", "x")
        // both yield "/a/x".
        if (!path.endsWith("/")) {
            result.append('/');
        }
        return result.append(file).toString();
    }

    private static boolean ensureDir(String dir) {
        File dirFile = new File(dir);
        if (dirFile.isDirectory()) {
            return true;
        }

        if (!dirFile.exists()) {
            return dirFile.mkdirs();
        }

        return false;
    }

    /**
     * An empty array covers every case where nothing is read: an empty path, a missing file (which
     * is created empty first), a file over 100 KB (which is deleted), or a read error (the file is
     * deleted).
     */
    private static byte[] readFile(String filePath, long maxReadLength) {

        if (TextUtils.isEmpty(filePath)) {
            return new byte[0];
        }
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new byte[0];
        }
        if (file.length() > 100 * 1024) {//超过100K,删除文件
            file.delete();
            return new byte[0];
        }

        ByteArrayOutputStream reader = new ByteArrayOutputStream();

        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int length = 0;

            while ((length = fin.read(buffer)) > 0) {
                reader.write(buffer, 0, length);

                // The limit is compared with one chunk, which is at most 1024 bytes. The 100 KB
                // that callers pass therefore never stops the loop, while a positive limit up to
                // 1024 stops it after the first chunk.
                if (length >= maxReadLength && maxReadLength > 0) {
                    break;
                }
            }

            byte[] retBuffer = reader.toByteArray();
            return retBuffer;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            closeQuietly(fin);
            closeQuietly(reader);
        }

        return new byte[0];
    }


    /**
     * Missing parent directories and an empty file are created even when datas is null, and the
     * method then returns false. Otherwise the contents are replaced.
     */
    private static boolean writeFile(String path, byte[] datas) {

        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File f = new File(path);

        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }

        if (!f.exists()) {
            File file = new File(path);
            try
            {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (datas == null) {
            return false;
        }
        FileOutputStream fout = null;
        try {
            // 打开文件并覆盖之前内容

            fout = new FileOutputStream(path, false);

            fout.write(datas);

            fout.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(fout);
        }
    }


    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

    /**
     * Null covers no storage, an empty or missing file, an absent key, and any decode or parse
     * failure.
     */
    public static String readValue(Context context, String key) {
        try {
            String idFilePath = getIdFilePath(context);
            if (TextUtils.isEmpty(idFilePath)) {
                return null;
            }
            byte[] bytes = readFile(idFilePath, 100 * 1024);
            if (bytes.length == 0) {
                return null;
            }
            String json_str = Crypto.transform("360datacentersdk", bytes);

            JSONObject json = new JSONObject(json_str);
            if (json.has(key)) {
                return json.getString(key);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Synchronized on the class, so two saves in this process cannot interleave their
     * read-merge-write. readValue takes no lock.
     */
    public static synchronized boolean saveValue(Context context, String key, String value) {
        try {
            String idFilePath = getIdFilePath(context);
            if (TextUtils.isEmpty(idFilePath)) {
                return false;
            }
            byte[] buff = readFile(idFilePath, 100 * 1024);
            JSONObject json = null;
            if (buff.length > 0) {
                String json_str = Crypto.transform("360datacentersdk", buff);
                // Existing content that fails to parse throws to the catch below and returns false
                // without writing, so the file is left unchanged.
                json = new JSONObject(json_str);
            } else {
                json = new JSONObject();
            }
            json.put(key, value);
            byte[] json_buff = Crypto.transform("360datacentersdk", json.toString());
            return writeFile(idFilePath, json_buff);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
