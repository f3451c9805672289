package sdk.crash.report.common;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * When things last happened (a session start, a send, a cloud-control query ...), by key.
 */
public final class DateStore {
    public enum DateKey {
        StartDate, LastSendDate, TodayNativeExceptionDate, ControlUpdateTime, SurvivalDate
    }

    public static void markDate(Context context, String key) {
        SharedPrefs.putLong(context, "date_" + key, System.currentTimeMillis());
    }

    public static boolean isToday(Context context, String key) {
        long time = SharedPrefs.getLong(context, "date_" + key, 0);
        return time > 0 && day(time).equals(day(System.currentTimeMillis()));
    }

    /** True when nothing is marked under the key, or the mark is at least that many seconds old. */
    public static boolean isIntervalElapsed(Context context, String key, long seconds) {
        return System.currentTimeMillis() - SharedPrefs.getLong(context, "date_" + key, 0) >= seconds * 1000;
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time));
    }
}
