/*
 * Parcel creator for QMotionActivity: createFromParcel hands the parcel to its parcel constructor,
 * and newArray gives an empty typed array.
 */
package com.qihoo.activityrecog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds QMotionActivity objects from a parcel.
 */
final class QMotionActivityCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel in) {
        return new QMotionActivity(in, (byte) 0);
    }

    public final Object[] newArray(int size) {
        return new QMotionActivity[size];
    }
}
