/*
 * Appends encoded log entries to per-day files under the app cache directory, writing on one
 * background HandlerThread. init must run first, because it sets the directory and starts the
 * thread; log silently drops messages until a handler exists. Each LogWriteTask encodes its
 * message with StringEncoder and adds a trailing comma as separator. It then appends the bytes
 * through a memory-mapped region at the end of the file.
 */
package app.qos;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import app.qos.common.util.StringEncoder;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogFileHelper {

    private static String cachePath;
    private static HandlerThread thread;
    private static Handler handler;

    private static String TAG = "d.d.a.b";

    static class LogWriteTask implements Runnable {

        String message;

        public LogWriteTask(String msg) {
            message = msg;
        }

        @Override
        public void run() {
            if (TextUtils.isEmpty(LogFileHelper.getCachePath()) || TextUtils.isEmpty(message)) {
                return;
            }

            // Names the file after the current day in yyMMdd form, so all entries written on one
            // day share a file.
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd", Locale.getDefault());
            String dateStr = sdf.format(new Date());

            File tempFile = new File(LogFileHelper.getCachePath());
            File dateFile = new File(LogFileHelper.getCachePath() + File.separator + dateStr);

            // 创建 路径
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }

            try {
                if (!dateFile.exists()) {
                    dateFile.createNewFile();
                }

                // Encoding happens before the comma is added, so the comma stays a plain separator
                // between encoded entries.
                message = StringEncoder.encode(message, "LOG_KEY_PLACEHOLDER");

                String encodeStr = message + ",";
                // getBytes uses the platform default charset, so dataLength counts bytes, not
                // characters.
                byte[] data = encodeStr.getBytes();

                RandomAccessFile randomAccessFile = new RandomAccessFile(dateFile, "rw");
                try {
                int dataLength = data.length;
                // Mapping READ_WRITE from fileLength for dataLength bytes grows the file to
                // fileLength + dataLength; for example, a 120-byte file and a 30-byte entry become
                // 150 bytes.
                long fileLength = randomAccessFile.length();

                // append the entry by mapping the region just past the current end of the file
                MappedByteBuffer mappedByteBuffer = randomAccessFile.getChannel().map(FileChannel.MapMode.READ_WRITE, fileLength, dataLength);
                mappedByteBuffer.put(data);
                } finally {
                    // Closing in finally means a failed map or put does not leak the file handle.
                    randomAccessFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(LogFileHelper.getTag(), "写log文件出错: ", e);
            }
        }
    }

    static String getTag() {
        return TAG;
    }

    static String getCachePath() {
        return cachePath;
    }

    public static void init(Context cxt) {
        if (cxt != null) {
            // A null context keeps any earlier path; if no path was ever set, tasks return without
            // writing.
            cachePath = cxt.getCacheDir().getPath() + File.separator + "cachePic";
        }

        // The thread starts once per process, and later init calls reuse it but build a new
        // Handler on its looper.
        if (thread == null) {
            thread = new HandlerThread("LogFileHelper");
            thread.start();
        }

        handler = new Handler(thread.getLooper());
    }

    public static void log(String msg) {
        if (handler != null) {
            handler.post(new LogWriteTask(msg));
        }
    }
}
