/*
 * Guards work shared by processes and threads with an exclusive lock on a file in the app's files
 * directory. open() only names the file, tryLock() takes the lock without waiting, unlock()
 * releases it, and close() closes the file.
 */
package sdk.crash.report.stat.util;

import android.content.Context;

import sdk.crash.report.common.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * A named lock across the app's processes and threads: a file lock on files/<name>.lock.
 */
public final class ReportLock implements Closeable {
    private final File path;
    private RandomAccessFile file;
    private FileLock lock;

    private ReportLock(File path) {
        this.path = path;
    }

    public static ReportLock open(Context context, String name) {
        return new ReportLock(new File(context.getFilesDir(), name + ".lock"));
    }

    /** False when another holder has it. */
    public boolean tryLock() {
        RandomAccessFile opened = null;
        try {
            opened = new RandomAccessFile(path, "rw");
            file = opened;
            lock = opened.getChannel().tryLock();
        } catch (IOException | OverlappingFileLockException e) {
            lock = null;
        }
        if (lock == null) {
            Logger.closeQuietly(opened);
        }
        return lock != null;
    }

    public void unlock() {
        try {
            if (lock != null) {
                lock.release();
            }
        } catch (IOException ignored) {
        }
        lock = null;
    }

    @Override
    public void close() {
        // Closing the file also releases any lock still held through its channel.
        Logger.closeQuietly(file);
    }
}
