/*
 * Keeps decoded bitmaps in a process-wide two-level cache: an in-memory LruCache bounded by total
 * size in KB, and JPEG files under the app cache directory's quc_image folder. Both levels use the
 * same string key. The single instance is created lazily and sizes its memory cache at one eighth
 * of the maximum heap, and each add method leaves an existing entry for the key untouched.
 */
package com.qihoo360.accounts.ui.base.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LruCacheManager {
    /** 内存缓存 */
    private LruCache<String, Bitmap> mMemoryCache;

    /**
     * 单例
     */
    private static final class SingletonInstance {

        /**
         * Held in a nested holder class, so the instance is built on the first getInstance call,
         * and JVM class initialization makes that creation happen once even across threads.
         */
        private static final LruCacheManager INSTANCE = new LruCacheManager();

    }

    public static LruCacheManager getInstance() {
        return SingletonInstance.INSTANCE;
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemoryCache(key) == null)
            mMemoryCache.put(key, bitmap);
    }

    public void addBitmapToStorageCache(Context context, String key, Bitmap bitmap) {
        try {
            if (getBitmapFromStorageCache(context, key) == null) {
                // The key is used directly as the file name, so it must be a valid file name;
                // mkdir creates only the last folder, so this relies on the cache directory
                // already existing.
                String cachePath = context.getCacheDir().getAbsolutePath() + File.separator + "quc_image" + File.separator;

                File dir = new File(cachePath);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                File file = new File(cachePath + key);
                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
                // Saved as JPEG at quality 80; an IOException while opening or writing is printed
                // and swallowed, so the caller gets no signal.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                outputStream.flush();
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Bitmap getBitmapFromMemoryCache(String key) {
        if (TextUtils.isEmpty(key))
            return null;
        return mMemoryCache.get(key);
    }

    public Bitmap getBitmapFromStorageCache(Context context, String key) {
        if (TextUtils.isEmpty(key))
            return null;
        String cachePath = context.getCacheDir().getAbsolutePath() + File.separator + "quc_image" + File.separator;
        Bitmap bitmap = null;
        File file = new File(cachePath + key);
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(cachePath + key);
        }
        return bitmap;
    }

    public int getDefaultCacheSize() {
        // 获取到最大可占用内存
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // 获取到缓存大小
        final int cacheSize = maxMemory / 8;
        return cacheSize;
    }

    public void initCache(int cacheSize) {
        // Calling this again replaces the cache and drops every in-memory entry.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entries are weighed in KB, so the capacity passed to initCache must also be in
                // KB, as getDefaultCacheSize returns.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    private LruCacheManager() {
        if (mMemoryCache == null) {
            initCache(getDefaultCacheSize());
        }
    }
}
