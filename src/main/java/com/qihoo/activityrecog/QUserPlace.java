/*
 * Holds one place result from the recognition service, reported through QDetectedResult as
 * category 1, and can be written to and rebuilt from an Android Parcel. Fields come from the
 * public constructor and the setters, or from a parcel. The parcel constructor and writeToParcel
 * must keep one field order. The address stays a JSON string and is parsed into a LocAddress only
 * when getAddress is called. getPlaceTypeName turns a type constant into its name through an array
 * indexed by type.
 */
package com.qihoo.activityrecog;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.location.LocAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place the user entered or left: its type, confidence, time, location and an address kept as
 * JSON and parsed on demand.
 */
public class QUserPlace implements Parcelable, QDetectedResult {
    /**
     * The Parcelable contract has Android look up this static field by name when it reads a
     * QUserPlace from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new UserPlaceCreator();
    /**
     * Each type constant equals the position of its name in placeTypeNames, so 0 to 26 map to
     * Unknown through Telecom. A new type needs its constant and its name added at the same index.
     */
    public static final int kPlaceUnknown = 0;
    public static final int kPlaceHome = 1;
    public static final int kPlaceOffice = 2;
    public static final int kPlaceParkedCar = 3;
    public static final int kPlaceSchool = 4;
    public static final int kPlaceShopping = 5;
    public static final int kPlaceHospital = 6;
    public static final int kPlaceRailwayStation = 7;
    public static final int kPlaceAirport = 8;
    public static final int kPlaceHotel = 9;
    public static final int kPlaceParkingLot = 10;
    public static final int kPlaceSports = 11;
    public static final int kPlaceAttraction = 12;
    public static final int kPlaceRestaurant = 13;
    public static final int kPlaceBusStation = 14;
    public static final int kPlaceSubwayStation = 15;
    public static final int kPlaceGasStation = 16;
    public static final int kPlaceEntertainment = 17;
    public static final int kPlaceMuseum = 18;
    public static final int kPlaceGovernment = 19;
    public static final int kPlaceSPA = 20;
    public static final int kPlaceCarService = 21;
    public static final int kPlaceBuilding = 22;
    public static final int kPlaceBank = 23;
    public static final int kPlaceAgency = 24;
    public static final int kPlaceLogistics = 25;
    public static final int kPlaceTelecom = 26;
    /**
     * Values for status; status stays 0 until setStatus is called or a parcel supplies one.
     */
    public static final int kStatusEnter = 1;
    public static final int kStatusExit = 2;
    /** Indexed by place type. */
    private static final String[] placeTypeNames = {"Unknown", "Home", "Office", "ParkedCar", "School",
            "Shopping", "Hospital", "RailwayStation", "Airport", "Hotel", "ParkingLot", "Sports", "Attraction",
            "Restaurant", "BusStation", "SubwayStation", "GasStation", "Entertainment", "Museum", "Government",
            "SPA", "CarService", "Building", "Bank", "Agency", "Logistics", "Telecom"};
    /**
     * getAddress returns null until setAddress gives a non-empty string.
     */
    private String addressJson = "";
    private int confidence = 0;
    private String indoorLocation = "";
    private String indoorPoi = "";
    private Location location = null;
    private int status = 0;
    private long stepsNum = 0;
    private long time = 0;
    private int type = 0;

    /**
     * Status, address, indoor fields and step count keep their defaults; the setters fill them in
     * afterwards.
     */
    public QUserPlace(int type, int confidence, long time, Location location) {
        this.type = type;
        this.confidence = confidence;
        this.time = time;
        this.location = location;
    }

    /**
     * Must read fields in the same order writeToParcel writes them.
     */
    QUserPlace(Parcel in, byte unused) {
        this.type = in.readInt();
        this.confidence = in.readInt();
        this.status = in.readInt();
        this.time = in.readLong();
        // Location's own class loader is passed so readParcelable can rebuild the Location that
        // writeParcelable stored.
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.addressJson = in.readString();
        this.indoorLocation = in.readString();
        this.indoorPoi = in.readString();
        this.stepsNum = in.readLong();
    }

    /**
     * Types without a name, such as -1, map to "Unknown".
     */
    public static String getPlaceTypeName(int type) {
        // The bounds check keeps out negative and too-large types: 3 gives "ParkedCar", while 27
        // falls past the array and gives "Unknown".
        return type >= 0 && type < placeTypeNames.length ? placeTypeNames[type] : "Unknown";
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Parsed on each call. Returns null for a null or empty string, or for malformed JSON.
     */
    public LocAddress getAddress() {
        if (this.addressJson == null || this.addressJson.isEmpty()) {
            return null;
        }
        try {
            // The string must hold a JSON object; a JSON array or other value also throws
            // JSONException here and yields null.
            return LocAddress.parseJosn(new JSONObject(this.addressJson));
        } catch (JSONException e) {
            return null;
        }
    }

    public int getCategory() {
        // Fixed at 1, the user-place category of QDetectedResult, so a reader can tell it from a
        // motion activity, which is category 0.
        return 1;
    }

    public int getConfidence() {
        return this.confidence;
    }

    public String getIndoorLocation() {
        return this.indoorLocation;
    }

    public Location getLocation() {
        return this.location;
    }

    public int getStatus() {
        return this.status;
    }

    public long getStepsNum() {
        return this.stepsNum;
    }

    public long getTime() {
        return this.time;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Takes raw JSON text, not a parsed address; the text is checked only when getAddress parses
     * it.
     */
    public void setAddress(String addressJson) {
        this.addressJson = addressJson;
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }

    public void setIndoorLocation(String indoorLocation) {
        this.indoorLocation = indoorLocation;
    }

    public void setIndoorPOI(String indoorPoi) {
        this.indoorPoi = indoorPoi;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStepsNum(long stepsNum) {
        this.stepsNum = stepsNum;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The field order here is the parcel format read by the parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.confidence);
        dest.writeInt(this.status);
        dest.writeLong(this.time);
        // A null location is written as a null marker, which readParcelable turns back into null.
        dest.writeParcelable(this.location, 0);
        // writeString and readString carry a null through, so a null address survives the parcel
        // and getAddress treats it like an empty one.
        dest.writeString(this.addressJson);
        dest.writeString(this.indoorLocation);
        dest.writeString(this.indoorPoi);
        dest.writeLong(this.stepsNum);
    }
}
