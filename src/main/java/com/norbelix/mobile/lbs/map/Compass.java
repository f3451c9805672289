package com.norbelix.mobile.lbs.map;

/**
 * The compass widget, drawn by the map at a screen position in pixels.
 */
public class Compass extends Overlay {
    private int x;
    private int y;
    private BitmapDescriptor image;

    public Compass() {
        zIndex = WidgetZIndex;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setImage(BitmapDescriptor image) {
        this.image = image;
    }
}
