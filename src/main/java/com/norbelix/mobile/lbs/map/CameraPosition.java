/*
 * Carries the camera state to and from the map and, as a Parcelable, across a Parcel. Builder only
 * returns a fresh default, and writeToParcel and CREATOR must keep the same field order.
 */
package com.norbelix.mobile.lbs.map;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The map camera: target, zoom level, rotation (degrees from north) and overlook (pitch). The
 * target* fields are where a running animation ends.
 */
public class CameraPosition implements Parcelable {
    /** Beijing at zoom 12, north up, seen from straight above (MapCtrl.Pitch2D). */
    public static final CameraPosition DEFAULT = new Builder().build();
    /** Filled in place by MapCtrl.getCameraPosition. */
    static final CameraPosition shared = new Builder().build();

    public double targetLat = 39.90923;
    public double targetLng = 116.397428;
    public float zoom = 12;
    public float targetZoom = 12;
    public float overlook = MapCtrl.Pitch2D;
    public float rotate = 0;
    public float targetRotate = 0;

    public static class Builder {
        public CameraPosition build() {
            return new CameraPosition();
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel format. createFromParcel reads the same seven values in the
        // same sequence, so adding or moving a field means changing both, or every later value is
        // read shifted.
        dest.writeDouble(targetLat);
        dest.writeDouble(targetLng);
        dest.writeFloat(zoom);
        dest.writeFloat(targetZoom);
        dest.writeFloat(overlook);
        dest.writeFloat(rotate);
        dest.writeFloat(targetRotate);
    }

    public static final Creator<CameraPosition> CREATOR = new Creator<CameraPosition>() {
        @Override
        public CameraPosition createFromParcel(Parcel source) {
            // Starts from the defaults, then overwrites every field with what was read.
            CameraPosition position = new CameraPosition();
            position.targetLat = source.readDouble();
            position.targetLng = source.readDouble();
            position.zoom = source.readFloat();
            position.targetZoom = source.readFloat();
            position.overlook = source.readFloat();
            position.rotate = source.readFloat();
            position.targetRotate = source.readFloat();
            return position;
        }

        @Override
        public CameraPosition[] newArray(int size) {
            return new CameraPosition[size];
        }
    };
}
