package com.qihoo360.accounts.ui.base.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image no more than twice as large as the size asked for.
 */
class BitmapUtils {

    static Bitmap decodeFixedSizeForBytes(byte[] bytes, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
