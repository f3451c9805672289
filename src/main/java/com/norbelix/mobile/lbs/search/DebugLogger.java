/*
 * Appends debug lines to a text file in a map_search folder on external storage. Logging runs when
 * setEnabled turns it on, or when a DEBUG.txt marker file sits in that folder. logDebug is the
 * entry point and passes each message to the synchronized writeLog. writeLog opens one append-mode
 * file on its first write and reuses it for every later line. All state is static and is shared
 * across threads under that lock.
 */
package com.norbelix.mobile.lbs.search;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

final class DebugLogger {
    /**
     * Checked twice: logDebug skips the call cheaply, and writeLog checks again while holding the
     * lock.
     */
    private static boolean enabled = false;
    private static String logDir;
    private static boolean fileLogging = true;
    /**
     * lineBuilder and now are reused for every line, which works because writeLog is synchronized.
     */
    private static StringBuilder lineBuilder;
    private static Date now;
    private static SimpleDateFormat fileNameFormat;
    private static PrintStream logStream;

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Passing false does not always turn logging off: if DEBUG.txt exists in logDir, the flag is
     * forced back to true. If the file check throws, the error is printed and the requested value
     * stays.
     */
    public static void setEnabled(boolean enabled) {
        DebugLogger.enabled = enabled;

        try {
            if (!DebugLogger.enabled) {
                File debugIndicator = new File(logDir, "DEBUG.txt");
                boolean exists = debugIndicator.exists();
                if (exists) {
                    DebugLogger.enabled = true;
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

    }

    public static void logDebug(String msg) {
        if (enabled) {
            writeLog("d", "map_search", msg);
        }

    }

    /**
     * The timestamp comes from fileNameFormat at one-second resolution and is used twice. It
     * prefixes every line, and on the first write only it also names the log file. One file
     * therefore collects all lines until an error closes the stream.
     */
    private static synchronized void writeLog(String logLevel, String tag, String msg) {
        if (enabled) {
            if (fileLogging) {
                try {
                    now.setTime(System.currentTimeMillis());
                    String timestamp = fileNameFormat.format(now);
                    if (logStream == null) {
                        File logFile = new File(logDir);
                        if (!logFile.exists()) {
                            // mkdir creates only the last directory and its result is ignored; if
                            // it fails, the error shows up when the file stream is opened.
                            logFile.mkdir();
                        }

                        logFile = new File(logDir, timestamp + ".txt");
                        FileOutputStream fileOutputStream = new FileOutputStream(logFile, true);
                        logStream = new PrintStream(fileOutputStream);
                    }

                    lineBuilder.setLength(0);
                    // Layout is the timestamp, a space, the level letter, the tag in brackets,
                    // then the message with no separator, e.g. "d[map_search]hello" after the
                    // timestamp.
                    lineBuilder.append(timestamp).append(" ").append(logLevel).append("[").append(tag).append("]").append(msg);
                    String line = lineBuilder.toString();
                    logStream.println(line);
                    logStream.flush();
                } catch (Exception ex) {
                    try {
                        ex.printStackTrace();
                        // Closing and clearing logStream makes the next call open a new file,
                        // named by that call's own timestamp.
                        if (logStream != null) {
                            logStream.close();
                            logStream = null;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    static {
        logDir = Environment.getExternalStorageDirectory() + "/map_search";
        lineBuilder = new StringBuilder();
        now = new Date();
        fileNameFormat = new SimpleDateFormat("yyMMdd_HHmmss");
        logStream = null;
    }
}
