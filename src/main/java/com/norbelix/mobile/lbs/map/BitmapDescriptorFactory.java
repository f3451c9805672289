package com.norbelix.mobile.lbs.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;

import java.io.InputStream;

public class BitmapDescriptorFactory {
    /**
     * Reads an image from the app's assets; null when the asset is missing or not an image.
     */
    public static BitmapDescriptor fromAsset(String path) {
        try (InputStream in = QHAppFactory.getContext().getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : new BitmapDescriptor(bitmap, path);
        } catch (Exception e) {
            return null;
        }
    }
}
