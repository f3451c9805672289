/*
 * Keeps an encrypted, day-by-day record of text entries in the app cache and hands it back as one
 * JSON array. prepare sets the directory and starts one background HandlerThread. write2File and
 * read2File do nothing until it has run, and they post their file work to that thread, so writes
 * and reads run one at a time in posting order. Each WriteRunnable appends one encrypted entry and
 * a comma to the file named for today. read2File trims the directory to the newest rangeDays
 * files, and a ReadRunnable decrypts them, caps the result at maxAmount entries, passes it to the
 * callback and deletes the files it read.
 */
package com.qihoo360.accounts;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.base.utils.DesUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class LogFileHelper {

    /**
     * Directory holding one file per day; it stays null until prepare gets a non-null context, and
     * while it is null or empty WriteRunnable writes nothing.
     */
    private static String logFilePath;

    private static Handler writerHandler;
    private static HandlerThread handlerThread;
    private static int maxAmount = 100;//存最近100条内容
    private static int rangeDays = 7; //存最近一周的天数
    private static String TAG = LogFileHelper.class.getName();

    private static final String mCryptKey = "qhqucsdk";

    /**
     * Safe to call again: the thread is created only once, the handler is rebuilt on its looper on
     * every call, and a null context keeps any earlier path.
     */
    public static void prepare(Context context) {
        if (context != null) {
            logFilePath = context.getCacheDir().getPath() + File.separator + "cachePic";
        }
        if (handlerThread == null) {
            handlerThread = new HandlerThread("LogFileHelper");
            handlerThread.start();
        }
        writerHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Drops pending writes and reads before stopping the looper.
     */
    public static void quit() {
        if (writerHandler != null) {
            writerHandler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    /**
     * Returns at once; the entry is written later on the background thread.
     */
    public static void write2File(String content) {
        if (writerHandler != null) {
            writerHandler.post(new WriteRunnable(content));
        }
    }

    /**
     * Listing, sorting and pruning run on the calling thread; only the reading is posted. When the
     * directory is missing or empty, the callback runs right away on the calling thread with a
     * status record from formatEvent.
     */
    public static void read2File(ReadFileCallback callback) {
        if (writerHandler != null) {
            File fil = new File(logFilePath);
            File[] subFiles = fil.listFiles();
            if (subFiles == null) {
                callback.fileContent(QHStatManager.formatEvent("The qdas files is null"));
                return;
            }
            List<File> fileList = Arrays.asList(subFiles);
            // Directories sort first, then files by name; since files are named yyMMdd, name order
            // is date order, oldest first.
            Collections.sort(fileList, new Comparator<File>() {
                public int compare(File o1, File o2) {
                    if (o1.isDirectory() && o2.isFile()) {
                        return -1;
                    }
                    if (o1.isFile() && o2.isDirectory()) {
                        return 1;
                    }
                    return o1.getName().compareTo(o2.getName());
                }
            });

            if (fileList.size() == 0) {
                callback.fileContent(QHStatManager.formatEvent("The qdas content is empty"));
                return;
            }

            // With 9 files and rangeDays 7, indices 0 and 1 (the two oldest) are deleted; the list
            // is a fixed-size view of the array, so those entries stay in it and the subList below
            // skips them.
            if (fileList.size() > rangeDays) {
                for (int i = 0; i < fileList.size() - rangeDays; i++) {
                    fileList.get(i).delete();
                }
            }
            // Keeps the last rangeDays entries: for 9 files this is subList(2, 9); for 4 files
            // max(4, 7) - 7 = 0, so all four are kept.
            List<File> newFileList = fileList.subList(Math.max(fileList.size(), rangeDays) - rangeDays, fileList.size());
            writerHandler.post(new ReadRunnable(newFileList, callback));
        }
    }

    static class WriteRunnable implements Runnable {
        String mContent;

        public WriteRunnable(String content) {
            mContent = content;
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(logFilePath) && !TextUtils.isEmpty(mContent)) {
                // Uses the default locale's clock, so all entries from one day share a file.
                String dateStr = new SimpleDateFormat("yyMMdd", Locale.getDefault()).format(new Date());
                File cachePicDir = new File(logFilePath);
                File innerFile = new File(logFilePath + File.separator + dateStr);
                if (!cachePicDir.exists()) {
                    cachePicDir.mkdirs();
                }
                try {
                    if (!innerFile.exists()) {
                        innerFile.createNewFile();
                    }
                    mContent = DesUtil.qucDesEncryptStr(mContent, mCryptKey);
                    // The trailing comma is the separator that ReadRunnable splits on.
                    byte[] bytes = (mContent + ",").getBytes();
                    RandomAccessFile randomAccessFile = new RandomAccessFile(innerFile, "rw");
                    try {
                    int len = bytes.length;
                    // Mapping a region that starts at the current length and spans len bytes grows
                    // the file, so each entry lands after the previous one.
                    long startPosition = randomAccessFile.length();
                    MappedByteBuffer mappedByteBuffer = randomAccessFile.getChannel()
                            .map(FileChannel.MapMode.READ_WRITE, startPosition, len);
                    mappedByteBuffer.put(bytes);
                    } finally {
                        randomAccessFile.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "写log文件出错: ", e);
                }
            }
        }
    }

    interface ReadFileCallback {
        void fileContent(String content);
    }

    static class ReadRunnable implements Runnable {
        List<File> mFileList;
        ReadFileCallback mReadFileCallback;

        public ReadRunnable(List<File> fileList, ReadFileCallback readFileCallback) {
            mFileList = fileList;
            mReadFileCallback = readFileCallback;
        }

        @Override
        public void run() {
            if (mReadFileCallback != null && mFileList != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("[");

                for (File file : mFileList) {
                    try {
                        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
                        MappedByteBuffer mappedByteBuffer = randomAccessFile.getChannel()
                                .map(FileChannel.MapMode.READ_ONLY, 0, file.length());
                        // The whole file is copied byte by byte out of the read-only mapping, with
                        // file.length() cast to int for the array size.
                        byte[] bytes = new byte[(int) file.length()];
                        for (int i = 0; i < file.length(); i++) {
                            byte b = mappedByteBuffer.get(i);
                            bytes[i] = b;
                        }
                        randomAccessFile.close();
                        String str = new String(bytes);
                        // Decrypts each comma-separated entry; an entry comes back whole only when
                        // its encrypted text contains no comma.
                        String[] strs = str.split(",");
                        for (int i = 0; i < strs.length; i++) {
                            String encryStr = strs[i];
                            sb.append(DesUtil.qucDesDecryptStr(encryStr, mCryptKey) + ",");
                        }
                        // Drops the trailing comma and closes the array so that every entry
                        // gathered so far, across all files read, can be parsed and counted.
                        if (sb.lastIndexOf(",") == sb.length() - 1) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        sb.append("]");
                        JSONArray jsonArray = new JSONArray(sb.toString());

                        // Under maxAmount entries and not at the last file, the closing bracket is
                        // removed again and a comma added, so the next file's entries continue the
                        // same array.
                        if (jsonArray.length() < maxAmount) {
                            if (mFileList.indexOf(file) != mFileList.size() - 1) {
                                if (sb.lastIndexOf("]") == sb.length() - 1) {
                                    sb.deleteCharAt(sb.length() - 1);
                                }
                                sb.append(",");
                            }
                        } else {
                            // At maxAmount or more, keeps only the newest maxAmount entries and
                            // stops: with 130 entries and maxAmount 100, indices 30 to 129 are
                            // kept and later files are not read.
                            JSONArray newJsonArray = new JSONArray();
                            for (int i = jsonArray.length() - maxAmount; i < (jsonArray.length()); i++) {
                                newJsonArray.put(jsonArray.get(i));
                            }
                            sb.setLength(0);
                            sb.append(newJsonArray.toString());
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "读log文件出错: ", e);
                    }
                }
                // Runs on the background thread; afterwards every file in the list is deleted,
                // including any skipped by the break.
                mReadFileCallback.fileContent(sb.toString());
                for (File file : mFileList) {
                    file.delete();
                }
            }
        }
    }

}
