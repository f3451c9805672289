/*
 * Parcelable creator that rebuilds QUserPlace objects from a Parcel and allocates typed arrays for
 * them.
 */
package com.qihoo.activityrecog;

import android.os.Parcel;
import android.os.Parcelable;

final class UserPlaceCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel in) {
        return new QUserPlace(in, (byte)0);
    }

    public final Object[] newArray(int size) {
        return new QUserPlace[size];
    }
}
