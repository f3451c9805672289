/*
 * A place the user frequents, held as a QUserPlace plus a list of stay intervals, an optional
 * display name and a local-or-cloud source flag, passed between components as a Parcelable.
 * addStayedTime appends intervals and moves the place's time forward to the newest start.
 * getEstimatedTimeRange reduces the intervals to one typical weekday stay set on today's date,
 * merging same-day office visits first and then taking medians of start and end times. getName
 * prefers the explicit name and otherwise derives one from the place's address.
 */
package com.qihoo.activityrecog;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.location.LocAddress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class QFavoritePlace implements Parcelable {

    /**
     * Rebuilds an instance through the private Parcel constructor, which reads fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<QFavoritePlace>() {
        @Override
        public QFavoritePlace createFromParcel(Parcel source) {
            return new QFavoritePlace(source);
        }

        @Override
        public QFavoritePlace[] newArray(int size) {
            return new QFavoritePlace[size];
        }
    };
    /**
     * Holds QTimeRange entries; it is parceled as a typed list of that class, and a list passed to
     * the two-argument constructor is kept by reference.
     */
    private List stayedTimes = new ArrayList();
    private String name = "";
    private QUserPlace place;
    private int dataSource = kDataSourceLocal;
    public static final int kDataSourceLocal = 0;
    public static final int kDataSourceCloud = 1;

    /**
     * A start time and a duration in milliseconds; getEstimatedTimeRange edits its merged
     * instances in place.
     */
    public static final class QTimeRange implements Parcelable, Serializable {
        private static final long serialVersionUID = 1L;

        public static final Creator CREATOR = new Creator<QTimeRange>() {
            @Override
            public QTimeRange createFromParcel(Parcel source) {
                return new QTimeRange(source);
            }

            @Override
            public QTimeRange[] newArray(int size) {
                return new QTimeRange[size];
            }
        };
        public long startTime = 0;
        public long duration = 0;

        public QTimeRange(long startTime, long stayedTime) {
            this.startTime = startTime;
            this.duration = stayedTime;
        }

        /**
         * Reads startTime then duration, the same order writeToParcel writes them.
         */
        QTimeRange(Parcel in) {
            this.startTime = in.readLong();
            this.duration = in.readLong();
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.startTime);
            dest.writeLong(this.duration);
        }
    }

    public static final class QPlaceComparator implements Comparator<QFavoritePlace> {
        @Override
        public final int compare(QFavoritePlace p1, QFavoritePlace p2) {
            // Orders places by ascending confidence of their QUserPlace.
            return p1.getPlace().getConfidence() - p2.getPlace().getConfidence();
        }
    }

    /**
     * The read order of place, stay list, name and data source must match writeToParcel exactly.
     */
    private QFavoritePlace(Parcel in) {
        this.place = in.readParcelable(QUserPlace.class.getClassLoader());
        in.readTypedList(this.stayedTimes, QTimeRange.CREATOR);
        this.name = in.readString();
        this.dataSource = in.readInt();
    }

    public QFavoritePlace(QUserPlace place2) {
        place = place2;
    }

    public QFavoritePlace(QUserPlace place2, List stayedTimes2) {
        this.place = place2;
        // A null list keeps the default empty list, so stayedTimes is never null after
        // construction.
        if (stayedTimes2 != null) {
            this.stayedTimes = stayedTimes2;
        }
    }

    public void addStayedTime(long startTime, long duration) {
        // Only a later start advances the place's time; earlier samples are appended without
        // touching it.
        if (this.place != null && startTime > this.place.getTime()) {
            this.place.setTime(startTime);
        }
        this.stayedTimes.add(new QTimeRange(startTime, duration));
    }

    public int describeContents() {
        return 0;
    }

    public int getDataSource() {
        return this.dataSource;
    }

    public QTimeRange getEstimatedTimeRange() {
        ArrayList<QTimeRange> mergedTimeRange = new ArrayList();
        Calendar nowCal = Calendar.getInstance();
        // Calendar fields 1, 2 and 5 are year, month and day of month; they fix today's date for
        // the second pass.
        int year = nowCal.get(1);
        int month = nowCal.get(2);
        int day = nowCal.get(5);

        // First pass: every range is copied as is, except that for an office a range starting on
        // the same day of year as an already collected one is folded into it.
        for (QTimeRange curRange : (List<QTimeRange>) this.stayedTimes) {
            if (mergedTimeRange.isEmpty()) {
                mergedTimeRange.add(new QTimeRange(curRange.startTime, curRange.duration));
            } else if (this.place.getType() != QUserPlace.kPlaceOffice) {
                mergedTimeRange.add(new QTimeRange(curRange.startTime, curRange.duration));
            } else {
                // office: merge ranges that start on the same day of year
                Calendar curCal = Calendar.getInstance();
                curCal.setTimeInMillis(curRange.startTime);

                boolean isMerged = false;
                Iterator mergedIterator = mergedTimeRange.iterator();
                while (true) {
                    if (!mergedIterator.hasNext()) {
                        break;
                    }
                    QTimeRange lastRange = (QTimeRange) mergedIterator.next();
                    Calendar lastCal = Calendar.getInstance();
                    lastCal.setTimeInMillis(lastRange.startTime);
                    // Merging keeps the earliest start and the latest end: 9:00 for 3 h and 13:00
                    // for 5 h on one day become 9:00 for 9 h.
                    if (curCal.get(6) == lastCal.get(6)) {
                        long curStart = curRange.startTime;
                        long curEnd = curStart + curRange.duration;
                        long lastStart = lastRange.startTime;
                        long lastEnd = lastStart + lastRange.duration;
                        if (curStart < lastStart) {
                            lastStart = curStart;
                        }
                        if (curEnd < lastEnd) {
                            curEnd = lastEnd;
                        }
                        lastRange.startTime = lastStart;
                        lastRange.duration = curEnd - lastStart;
                        isMerged = true;
                        break;
                    }
                }

                if (!isMerged) {
                    mergedTimeRange.add(new QTimeRange(curRange.startTime, curRange.duration));
                }
            }
        }

        int repeatedDays = 0;
        List<Long> endTimes = new ArrayList();
        List<Long> startTimes = new ArrayList();

        for (QTimeRange eachSample : mergedTimeRange) {
            Calendar sampleStartCal = Calendar.getInstance();
            Calendar sampleEndCal = Calendar.getInstance();
            sampleStartCal.setTimeInMillis(eachSample.startTime);
            sampleEndCal.setTimeInMillis(eachSample.startTime + eachSample.duration);
            // Counts ranges whose end falls on a different day of month than their start, that is
            // stays that cross midnight.
            if (sampleStartCal.get(5) != sampleEndCal.get(5)) {
                ++repeatedDays;
            }

            // weekdays only, moved onto today's date
            if (7 != sampleStartCal.get(7) && 1 != sampleStartCal.get(7)) {
                sampleStartCal.set(year, month, day);
                startTimes.add(sampleStartCal.getTimeInMillis());
            }

            // The end is tested on its own day of week, so a Friday-night stay ending on Saturday
            // adds a start but no end.
            if (7 != sampleEndCal.get(7) && 1 != sampleEndCal.get(7)) {
                sampleEndCal.set(year, month, day);
                endTimes.add(sampleEndCal.getTimeInMillis());
            }
        }

        // With no weekday start or no weekday end there is nothing to estimate, and the result is
        // null.
        if (!startTimes.isEmpty() && !endTimes.isEmpty()) {
            Collections.sort(startTimes);
            Collections.sort(endTimes);

            // size / 2 picks the median, or the upper middle element for an even count: sorted
            // starts 8:00, 8:30, 9:00, 9:15 give 9:00.
            long resultStart = startTimes.get(startTimes.size() / 2);
            long resultEnd = endTimes.get(endTimes.size() / 2);

            // For a home with more than one overnight range, a day is added so the end, a morning
            // time on today's date, lands after the evening start.
            if (repeatedDays > 1 && this.place.getType() == QUserPlace.kPlaceHome) {
                resultEnd += 24L * 3600000L;
            }

            return new QTimeRange(resultStart, resultEnd - resultStart);
        } else {
            return null;
        }
    }

    /**
     * An explicit non-empty name wins; otherwise the address's aoi is used, falling back to its
     * short address when the aoi is empty, and the result is an empty string when there is no
     * place or address.
     */
    public String getName() {
        if (this.name != null && !this.name.isEmpty()) {
            return this.name;
        }

        String tempName = "";
        if (this.place != null && this.place.getAddress() != null) {
            LocAddress location = this.place.getAddress();
            tempName = location.getAoi();
            if (tempName.isEmpty() && location.getShortAddr() != null) {
                tempName = location.getShortAddr();
            }
        }

        return tempName;
    }

    public QUserPlace getPlace() {
        return this.place;
    }

    public List getStayedTime() {
        return this.stayedTimes;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public void setName(String fPlaceName) {
        this.name = fPlaceName;
    }

    public void setPlace(QUserPlace place) {
        this.place = place;
    }

    /**
     * Writes place, stay list, name and data source in the order the Parcel constructor reads
     * them.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.place, 0);

        parcel.writeTypedList(this.stayedTimes);
        parcel.writeString(this.name);
        parcel.writeInt(this.dataSource);
    }
}
