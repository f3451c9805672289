/*
 * Holds the settings of an image laid on the ground: the image, a position or bounds to place it
 * by, a width and height, a transparency and an anchor. The map that draws it reads them back
 * through the getters.
 */
package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

/**
 * An image laid on the ground, at a position or over bounds.
 */
public class GroundOverlay extends Overlay {
    private BitmapDescriptor image;
    private LatLngBounds bounds;
    private LatLng position;
    private int width;
    private int height;
    private float transparency = 1;
    private float anchorX = 0.5f;
    private float anchorY = 0.5f;
    /** Raised while the image has not reached the map yet. */
    boolean imageChanged = true;

    public BitmapDescriptor getImage() {
        return image;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Sets width and height together; both read back as 0 until this is called.
     */
    public void setDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getTransparency() {
        return transparency;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }
}
