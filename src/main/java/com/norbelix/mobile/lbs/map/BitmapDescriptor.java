package com.norbelix.mobile.lbs.map;

import android.graphics.Bitmap;

/**
 * An image for the map: its bitmap and the path it was read from.
 */
public class BitmapDescriptor {
    private final Bitmap bitmap;
    private final String imagePath;

    BitmapDescriptor(Bitmap bitmap, String imagePath) {
        this.bitmap = bitmap;
        this.imagePath = imagePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getImagePath() {
        return imagePath;
    }

    /** Asset images are not scaled for the screen's density, so the engine scales them. */
    public boolean getAutoDpi() {
        return true;
    }
}
