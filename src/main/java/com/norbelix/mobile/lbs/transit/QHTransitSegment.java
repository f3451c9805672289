/*
 * Holds one leg of a transit plan as a tree of Parcelable value objects: entrance and exit points
 * with their names, a walking item, a driving item, and a list of transit items, each carrying its
 * own stations, times and polyline. Every class writes itself in writeToParcel and is rebuilt by a
 * private Parcel constructor that its static CREATOR calls. Parcel data carries no field tags, so
 * in each class the read order must match the write order field for field. Getters return the
 * stored references, not copies, so changing a returned list or point changes this object.
 */
package com.norbelix.mobile.lbs.transit;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 换乘方案中的完整分段信息。
 */
public class QHTransitSegment implements Parcelable {

    /**
     * 公交。
     */
    public static final int kTransitTypeBus = 0;

    /**
     * 地铁。
     */
    public static final int kTransitTypeSubway = 1;

    /**
     * 步行。
     */
    public static final int kTransitTypeWalking = 2;

    /**
     * Until a setter replaces them, a new segment reports points at (0, 0) and empty names instead
     * of nulls.
     */
    private LatLng entrancePoint = new LatLng(0, 0);
    private String entranceName = "";
    private LatLng exitPoint = new LatLng(0, 0);
    private String exitName = "";

    private QHWalkItem walkItem = new QHWalkItem();
    private QHDrivingItem drivingItem = new QHDrivingItem();
    /**
     * The list is created here because the Parcel constructor fills it in place with
     * readTypedList; field initializers run before the constructor body, so the list already
     * exists when that read happens.
     */
    private List<QHTransitItem> transit = new ArrayList<QHTransitItem>();

    public QHDrivingItem getDrivingItem() {
        return drivingItem;
    }

    public String getEntraceName() {
        return entranceName;
    }

    public LatLng getEntrancePoint() {
        return entrancePoint;
    }

    public String getExitName() {
        return exitName;
    }

    public LatLng getExitPoint() {
        return exitPoint;
    }

    /**
     * Returns the live list, so anything added to it is written by the next writeToParcel.
     */
    public List<QHTransitItem> getTransit() {
        return transit;
    }

    public QHWalkItem getWalk() {
        return walkItem;
    }

    public void setDrivingItem(QHDrivingItem drivingItem) {
        this.drivingItem = drivingItem;
    }

    public void setEntraceName(String entraceName) {
        this.entranceName = entraceName;
    }

    public void setEntrancePoint(LatLng entrancePoint) {
        this.entrancePoint = entrancePoint;
    }

    public void setExitName(String exitName) {
        this.exitName = exitName;
    }

    public void setExitPoint(LatLng exitPoint) {
        this.exitPoint = exitPoint;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show up in
     * this segment.
     */
    public void setTransit(List<QHTransitItem> transit) {
        this.transit = transit;
    }

    public void setWalk(QHWalkItem walkItem) {
        this.walkItem = walkItem;
    }

    /**
     * Writes entrance point, entrance name, exit point, exit name, walk item, transit list and
     * then driving item, the same order the private constructor reads. Moving one write without
     * its read shifts every later value; for example, the entrance name would be read as the
     * entrance point.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(entrancePoint, 0);
        dest.writeString(entranceName);
        dest.writeParcelable(exitPoint, 0);
        dest.writeString(exitName);
        dest.writeParcelable(walkItem, 0);
        dest.writeTypedList(transit);
        dest.writeParcelable(drivingItem, 0);
    }

    /**
     * createFromParcel hands the parcel to the private constructor, and newArray returns an array
     * of the requested size with every slot null.
     */
    public static final Creator<QHTransitSegment> CREATOR = new Creator<QHTransitSegment>() {
        @Override
        public QHTransitSegment createFromParcel(Parcel source) {
            return new QHTransitSegment(source);
        }

        @Override
        public QHTransitSegment[] newArray(int size) {
            return new QHTransitSegment[size];
        }
    };

    /**
     * Leaves every field at its initializer default; callers then fill the segment through the
     * setters.
     */
    public QHTransitSegment() {

    }

    /**
     * readParcelable rebuilds each nested object from the class name that writeParcelable stored,
     * using the given class loader to load that class.
     */
    private QHTransitSegment(Parcel source) {
        entrancePoint = source.readParcelable(LatLng.class.getClassLoader());
        entranceName = source.readString();
        exitPoint = source.readParcelable(LatLng.class.getClassLoader());
        exitName = source.readString();
        walkItem = source.readParcelable(QHWalkItem.class.getClassLoader());
        // Each element is rebuilt with QHTransitItem.CREATOR, matching the element type written by
        // writeTypedList.
        source.readTypedList(transit, QHTransitItem.CREATOR);
        drivingItem = source.readParcelable(QHDrivingItem.class.getClassLoader());
    }

    /**
     * Returns 0 because this class writes no file descriptors into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * One ride within the segment, with its timing, cost, end stations, intermediate stations and
     * drawn path, parcelled the same way as the outer class.
     */
    public static class QHTransitItem implements Parcelable {
        private float travelTime = 0;
        private float distance = 0;
        private float transitCost = 0;
        private String name = "";
        private String transitId = "";
        /**
         * The type is a free-form string; nothing in this class relates it to the int constants
         * declared on the outer class.
         */
        private String transitType = "";
        /**
         * Both times default to the moment the item is constructed, not to an empty value, so an
         * unset item reports a real-looking time.
         */
        private Date startTime = new Date();
        private Date endTime = new Date();
        private QHTransitStation departureStation = new QHTransitStation();
        private QHTransitStation arrivalStation = new QHTransitStation();
        /**
         * The count is stored and parcelled on its own; nothing in this class keeps it equal to
         * passStations.size().
         */
        private int passStationNum = 0;
        private List<QHTransitStation> passStations = new ArrayList<QHTransitStation>();
        /**
         * Both lists are created eagerly because the Parcel constructor fills them in place with
         * readTypedList.
         */
        private List<LatLng> polyline = new ArrayList<LatLng>();

        public QHTransitStation getArrivalStation() {
            return arrivalStation;
        }

        public QHTransitStation getDepartureStation() {
            return departureStation;
        }

        public float getDistance() {
            return distance;
        }

        public Date getEndTime() {
            return endTime;
        }

        public String getName() {
            return name;
        }

        public int getPassStationNum() {
            return passStationNum;
        }

        public List<QHTransitStation> getPassStations() {
            return passStations;
        }

        public List<LatLng> getPolyline() {
            return polyline;
        }

        public Date getStartTime() {
            return startTime;
        }

        public float getTransitCost() {
            return transitCost;
        }

        public String getTransitId() {
            return transitId;
        }

        public String getTransitType() {
            return transitType;
        }

        public float getTravelTime() {
            return travelTime;
        }

        public void setArrivalStation(QHTransitStation arrivalStation) {
            this.arrivalStation = arrivalStation;
        }

        public void setDepartureStation(QHTransitStation departureStation) {
            this.departureStation = departureStation;
        }

        public void setDistance(float distance) {
            this.distance = distance;
        }

        public void setEndTime(Date endTime) {
            this.endTime = endTime;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPassStationNum(int passStationNum) {
            this.passStationNum = passStationNum;
        }

        public void setPassStations(List<QHTransitStation> passStations) {
            this.passStations = passStations;
        }

        public void setPolyline(List<LatLng> polyline) {
            this.polyline = polyline;
        }

        public void setStartTime(Date startTime) {
            this.startTime = startTime;
        }

        public void setTransitCost(float transitCost) {
            this.transitCost = transitCost;
        }

        public void setTransitId(String transitId) {
            this.transitId = transitId;
        }

        public void setTransitType(String transitType) {
            this.transitType = transitType;
        }

        public void setTravelTime(float travelTime) {
            this.travelTime = travelTime;
        }

        /**
         * Writes thirteen values in a fixed order: three floats, three strings, two dates, two
         * stations, an int, and then two typed lists. The constructor reads them back in the same
         * order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(travelTime);
            dest.writeFloat(distance);
            dest.writeFloat(transitCost);
            dest.writeString(name);
            dest.writeString(transitId);
            dest.writeString(transitType);
            // The dates go through Java serialization rather than as primitive values, and the
            // reader casts readSerializable back to Date.
            dest.writeSerializable(startTime);
            dest.writeSerializable(endTime);
            dest.writeParcelable(departureStation, 0);
            dest.writeParcelable(arrivalStation, 0);
            dest.writeInt(passStationNum);
            dest.writeTypedList(passStations);
            dest.writeTypedList(polyline);
        }

        public static final Creator<QHTransitItem> CREATOR = new Creator<QHTransitItem>() {
            @Override
            public QHTransitItem createFromParcel(Parcel source) {
                return new QHTransitItem(source);
            }

            @Override
            public QHTransitItem[] newArray(int size) {
                return new QHTransitItem[size];
            }
        };

        public QHTransitItem() {

        }

        private QHTransitItem(Parcel source) {
            travelTime = source.readFloat();
            distance = source.readFloat();
            transitCost = source.readFloat();
            name = source.readString();
            transitId = source.readString();
            transitType = source.readString();
            // The cast relies on writeToParcel having written a Date at this exact position; a
            // misaligned read would throw ClassCastException.
            startTime = (Date) source.readSerializable();
            endTime = (Date) source.readSerializable();
            departureStation = source.readParcelable(QHTransitStation.class.getClassLoader());
            arrivalStation = source.readParcelable(QHTransitStation.class.getClassLoader());
            passStationNum = source.readInt();
            // The station list is rebuilt through QHTransitStation.CREATOR, and the next line
            // rebuilds the path through LatLng.CREATOR.
            source.readTypedList(passStations, QHTransitStation.CREATOR);
            source.readTypedList(polyline, LatLng.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * A driving leg given by start and end points plus a QHDrivingRoute.
     */
    public static class QHDrivingItem implements Parcelable {
        private LatLng start = new LatLng(0, 0);
        private LatLng end = new LatLng(0, 0);

        private QHDrivingRoute drivingRoute = new QHDrivingRoute();

        public QHDrivingRoute getDrivingRoute() {
            return drivingRoute;
        }

        public LatLng getEnd() {
            return end;
        }

        public LatLng getStart() {
            return start;
        }

        public void setDrivingRoute(QHDrivingRoute drivingRoute) {
            this.drivingRoute = drivingRoute;
        }

        public void setEnd(LatLng end) {
            this.end = end;
        }

        public void setStart(LatLng start) {
            this.start = start;
        }

        /**
         * Writes start, end and then the route; the private constructor reads these three back in
         * that order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(start, 0);
            dest.writeParcelable(end, 0);
            dest.writeParcelable(drivingRoute, 0);
        }

        /**
         * newArray returns null slots; createFromParcel delegates to the private constructor.
         */
        public static final Creator<QHDrivingItem> CREATOR = new Creator<QHDrivingItem>() {
            @Override
            public QHDrivingItem createFromParcel(Parcel source) {
                return new QHDrivingItem(source);
            }

            @Override
            public QHDrivingItem[] newArray(int size) {
                return new QHDrivingItem[size];
            }
        };

        public QHDrivingItem() {

        }

        /**
         * Reads the three values in write order; the route is rebuilt from the class name stored
         * by writeParcelable.
         */
        private QHDrivingItem(Parcel source) {
            start = source.readParcelable(LatLng.class.getClassLoader());
            end = source.readParcelable(LatLng.class.getClassLoader());
            drivingRoute = source.readParcelable(LatLng.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * A walking leg with start and end points plus a QHWalkRoute, laid out and parcelled the same
     * way as QHDrivingItem.
     */
    public static class QHWalkItem implements Parcelable {
        private LatLng start = new LatLng(0, 0);
        private LatLng end = new LatLng(0, 0);

        private QHWalkRoute walkRoute = new QHWalkRoute();

        public LatLng getEnd() {
            return end;
        }

        public LatLng getStart() {
            return start;
        }

        public QHWalkRoute getWalkRoute() {
            return walkRoute;
        }

        public void setEnd(LatLng end) {
            this.end = end;
        }

        public void setStart(LatLng start) {
            this.start = start;
        }

        public void setWalkRoute(QHWalkRoute walkRoute) {
            this.walkRoute = walkRoute;
        }

        /**
         * Writes start, end and then the walk route; the constructor below reads them back in that
         * order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(start, 0);
            dest.writeParcelable(end, 0);
            dest.writeParcelable(walkRoute, 0);
        }

        public static final Creator<QHWalkItem> CREATOR = new Creator<QHWalkItem>() {
            @Override
            public QHWalkItem createFromParcel(Parcel source) {
                return new QHWalkItem(source);
            }

            @Override
            public QHWalkItem[] newArray(int size) {
                return new QHWalkItem[size];
            }
        };

        public QHWalkItem() {

        }

        /**
         * The route comes back through readParcelable, which rebuilds it from the class name
         * stored alongside it in the parcel.
         */
        private QHWalkItem(Parcel source) {
            start = source.readParcelable(LatLng.class.getClassLoader());
            end = source.readParcelable(LatLng.class.getClassLoader());
            walkRoute = source.readParcelable(LatLng.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
