/*
 * Shows a remote image in an ImageView, trying cached copies before the network. loadImage looks
 * the bitmap up by a key built from the URL and the circle flag, first in memory and then on disk.
 * On a miss, an AsyncTask downloads the bytes, decodes them to the requested size and crops them
 * to a circle when asked. Then, on the UI thread, it caches, displays and reports the result. The
 * Builder fills in size defaults and the fallback resource that is shown when the download yields
 * nothing.
 */
package com.qihoo360.accounts.ui.base.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qihoo360.accounts.config.uitls.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class QucImageLoader {
    /**
     * Default decode sizes are 150x150 for circular avatars and 360x90 for other images;
     * Builder.create applies them only when the requested value is zero or negative.
     */
    private static final int AVATAR_DEFAULT_REQ_WIDTH = 150;
    private static final int AVATAR_DEFAULT_REQ_HEIGHT = 150;
    private static final int TITLE_BAR_DEFAULT_REQ_WIDTH = 360;
    private static final int TITLE_BAR_DEFAULT_REQ_HEIGHT = 90;
    private LruCacheManager mMemoryCacheManager;

    public static interface ImageLoaderListener {
        void onLoadDone();
    }

    private String mUrl;
    private Context mContext;
    private int mReqWidth;
    private int mReqHeight;
    private boolean mToCircle;
    private ImageView mImageView;
    /**
     * Only a value above zero triggers the fallback in onPostExecute; the Builder always
     * overwrites this field, with 0 when setDefaultImage was never called.
     */
    private int mDefaultImageId = -1;
    /**
     * Gates both the memory and the disk cache; when false, getFromCache always returns null and
     * nothing is stored.
     */
    private boolean mHasMemoryCache;
    private ImageLoaderListener mListener;

    private void addToCache(Bitmap bitmap) {
        if (mHasMemoryCache && mMemoryCacheManager != null && bitmap != null) {
            String cacheKey = UrlUtils.getImageUrlKey(mUrl, mToCircle);
            if (!TextUtils.isEmpty(cacheKey)) {
                mMemoryCacheManager.addBitmapToMemoryCache(cacheKey, bitmap);
                mMemoryCacheManager.addBitmapToStorageCache(mContext, cacheKey, bitmap);
            }
        }
    }

    private Bitmap getFromCache() {
        if (mHasMemoryCache && mMemoryCacheManager != null) {
            String cacheKey = UrlUtils.getImageUrlKey(mUrl, mToCircle);
            if (!TextUtils.isEmpty(cacheKey)) {
                // A memory hit wins; only on a memory miss is the disk file decoded, and that disk
                // copy is returned without being put back into memory.
                if (mMemoryCacheManager.getBitmapFromMemoryCache(cacheKey) == null) {
                    return mMemoryCacheManager.getBitmapFromStorageCache(mContext, cacheKey);
                } else {
                    return mMemoryCacheManager.getBitmapFromMemoryCache(cacheKey);
                }
            }
        }
        return null;
    }

    private void loadImageByQuc() {
        LoadImageTask task = new LoadImageTask();
        task.execute(mUrl);
    }

    public QucImageLoader(Context context, ImageView imageView, String url, int reqWidth, int reqHeight,
            boolean hasMemoryCache, boolean toCircle, ImageLoaderListener l) {
        this.mContext = context;
        this.mImageView = imageView;
        this.mUrl = url;
        this.mReqWidth = reqWidth;
        this.mReqHeight = reqHeight;
        this.mHasMemoryCache = hasMemoryCache;
        if (hasMemoryCache) {
            mMemoryCacheManager = LruCacheManager.getInstance();
        }
        this.mToCircle = toCircle;
        this.mListener = l;
    }

    /**
     * Both branches notify the listener; the circular branch decodes the resource itself so it can
     * be cropped, while the plain branch lets the view load it.
     */
    public void loadDefaultImage(int imageId) {
        if (mToCircle) {
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), imageId);
            Bitmap circularBitmap = new CircleTransformation().transform(bitmap);
            mImageView.setImageBitmap(circularBitmap);
            if (mListener != null)
                mListener.onLoadDone();
        } else {
            mImageView.setImageResource(imageId);
            if (mListener != null) {
                mListener.onLoadDone();
            }
        }
    }

    /**
     * On a cache hit the listener fires at once; otherwise loading continues asynchronously and
     * the listener fires later from onPostExecute, or not at all when the download fails and no
     * default image is set.
     */
    public void loadImage() {
        Bitmap bmp = getFromCache();
        if (bmp != null) {
            mImageView.setImageBitmap(bmp);
            if (mListener != null) {
                mListener.onLoadDone();
            }
        } else {
            loadImageByQuc();
        }
    }

    class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Both timeouts are in milliseconds, 10 seconds each.
         */
        static final int CONNECT_TIMEOUT = 10 * 1000;
        static final int READ_TIMEOUT = 10 * 1000;

        @Override
        protected Bitmap doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(urls[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                // The whole body is read into a byte array, which is then decoded to fit mReqWidth
                // by mReqHeight.
                BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                byte[] bytes = IOUtils.toByteArray(in);
                Bitmap bitmap = BitmapUtils.decodeFixedSizeForBytes(bytes, mReqWidth, mReqHeight);
                if (mToCircle) {
                    return new CircleTransformation().transform(bitmap);
                } else {
                    return bitmap;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // The connection is released on every exit path, including the early returns from
                // the catch blocks.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                addToCache(result);
                mImageView.setImageBitmap(result);
                if (mListener != null) {
                    mListener.onLoadDone();
                }
            } else if (mDefaultImageId > 0) {
                loadDefaultImage(mDefaultImageId);
            }
        }
    }

    public static class Builder {
        String url;
        Context context;
        ImageView imageView;
        boolean memoryCache;
        boolean toCircle;
        int reqWidth;
        int reqHeight;
        int defaultImageId;
        ImageLoaderListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public QucImageLoader create() {
            // Width and height default independently: a circle image with width 200 and no height
            // becomes 200x150.
            if (reqWidth <= 0) {
                if (toCircle) {
                    reqWidth = AVATAR_DEFAULT_REQ_WIDTH;
                } else {
                    reqWidth = TITLE_BAR_DEFAULT_REQ_WIDTH;
                }
            }
            if (reqHeight <= 0) {
                if (toCircle) {
                    reqHeight = AVATAR_DEFAULT_REQ_HEIGHT;
                } else {
                    reqHeight = TITLE_BAR_DEFAULT_REQ_HEIGHT;
                }
            }
            QucImageLoader loader = new QucImageLoader(context, imageView, url, reqWidth, reqHeight, memoryCache,
                    toCircle, listener);
            // Set directly rather than through the constructor, which has no parameter for it.
            loader.mDefaultImageId = defaultImageId;
            return loader;
        }

        public Builder hasMemeoryCache(boolean able) {
            this.memoryCache = able;
            return this;
        }

        public Builder setDefaultImage(int imageId) {
            this.defaultImageId = imageId;
            return this;
        }

        public Builder setImageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public Builder setLoaderListener(ImageLoaderListener l) {
            this.listener = l;
            return this;
        }

        public Builder setReqHeight(int height) {
            this.reqHeight = height;
            return this;
        }

        public Builder setReqWidth(int width) {
            this.reqWidth = width;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder toCircleImage(boolean toCircle) {
            this.toCircle = toCircle;
            return this;
        }
    }
}
