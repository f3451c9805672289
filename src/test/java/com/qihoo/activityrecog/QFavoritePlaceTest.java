/*
 * Checks how a favourite place is named and how its usual time range is estimated from recorded
 * stays, and checks the type names of QUserPlace. office wraps an office-type QUserPlace with the
 * given address text, and at turns a local date-time into epoch milliseconds.
 */
package com.qihoo.activityrecog;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class QFavoritePlaceTest {
    private static QFavoritePlace office(String addressJson) {
        QUserPlace place = new QUserPlace(QUserPlace.kPlaceOffice, 80, 0, null);
        place.setAddress(addressJson);
        return new QFavoritePlace(place);
    }

    private static long at(String time) {
        // Uses the system default zone, the same one the Calendar checks below use.
        return LocalDateTime.parse(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void nameIsTheGivenOneElseTheAoiElseTheShortAddress() {
        QFavoritePlace favorite = office("{\"aoi\": \"中关村大厦\", \"short_addr\": \"中关村大街27号\"}");
        assertEquals("中关村大厦", favorite.getName());
        assertEquals("中关村大街27号", office("{\"short_addr\": \"中关村大街27号\"}").getName());
        // Address text that is not JSON gives an empty name rather than an exception.
        assertEquals("", office("not json").getName());
        favorite.setName("公司");
        assertEquals("公司", favorite.getName());
    }

    @Test
    public void officeStaysOfOneDayMergeBeforeTheUpperMedianDayIsTaken() {
        QFavoritePlace favorite = office("");
        // The stays trace as follows. On the first day, 9:00+2h and 10:00+8h merge into 9:00 to
        // 18:00 (9h). The other two days run 8:00 to 17:00 and 10:00 to 19:00. Ordered 8, 9, 10,
        // the middle day gives start 9 and 9h. Unmerged, the upper median of 8, 9, 10, 10 would be
        // a 10:00 start.
        favorite.addStayedTime(at("2025-03-03T09:00"), 2 * 3600000L);
        favorite.addStayedTime(at("2025-03-03T10:00"), 8 * 3600000L);
        favorite.addStayedTime(at("2025-03-04T08:00"), 9 * 3600000L);
        favorite.addStayedTime(at("2025-03-05T10:00"), 9 * 3600000L);
        QFavoritePlace.QTimeRange range = favorite.getEstimatedTimeRange();
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(range.startTime);
        assertEquals(9, start.get(Calendar.HOUR_OF_DAY));
        // Only the time of day is kept; the range is placed on today's date.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
        assertEquals(9 * 3600000L, range.duration);
    }

    @Test
    public void everyPlaceTypeHasANameAndOtherNumbersAreUnknown() {
        assertEquals("RailwayStation", QUserPlace.getPlaceTypeName(QUserPlace.kPlaceRailwayStation));
        assertEquals("Telecom", QUserPlace.getPlaceTypeName(QUserPlace.kPlaceTelecom));
        // kPlaceTelecom is the last named type, so one past it, like -1, maps to "Unknown".
        assertEquals("Unknown", QUserPlace.getPlaceTypeName(QUserPlace.kPlaceTelecom + 1));
        assertEquals("Unknown", QUserPlace.getPlaceTypeName(-1));
    }
}
