package app.account.request.model;

import android.os.Parcelable;

/**
 * A result a page hands back to its caller as the extra "data".
 */
public interface ResultData {

    Parcelable getData();
}
