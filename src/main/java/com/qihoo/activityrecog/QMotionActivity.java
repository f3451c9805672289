/*
 * A detected motion activity: an activity type code with confidence and timestamp, plus an
 * optional location, a step count and context kept as raw JSON strings for the address, indoor
 * scene and categorizedAp data. The JSON is parsed only when a getter asks for the typed value,
 * and each such getter yields null when its string is empty or cannot be parsed. Instances travel
 * as Parcelables, and getActivityName maps type codes to readable labels through a lazily filled
 * static table.
 */
package com.qihoo.activityrecog;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.indoor.IndoorScene;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QMotionActivity implements Parcelable, QDetectedResult {
    public static final Parcelable.Creator CREATOR = new QMotionActivityCreator();
    /**
     * Type codes known to getActivityName; any other code, such as 2, resolves to Unknown.
     */
    public static final int kActivityAsleep = 20;
    public static final int kActivityAutoMotive = 7;
    public static final int kActivityAwake = 21;
    public static final int kActivityCycling = 5;
    public static final int kActivityDriving = 6;
    public static final int kActivityOther = 15;
    public static final int kActivityRunning = 4;
    public static final int kActivityStill = 1;
    public static final int kActivityUnknown = 0;
    public static final int kActivityWalking = 3;
    /**
     * Code-to-label table shared by all instances, filled on the first getActivityName call.
     */
    private static HashMap activityNames = new HashMap();
    private String addressJson = "";
    private String categorizedApJson = "";
    private int confidence = 0;
    private String indoorLocation = "";
    private String indoorPoi = "";
    private String indoorSceneJson = "";
    /**
     * Null unless supplied by a constructor, setLocation or the parcel.
     */
    private Location location = null;
    /**
     * Assigned only when unparceling; no constructor or setter here sets it, so otherwise it stays
     * 0.
     */
    private int status = 0;
    private long stepsNum = 0;
    private long time = 0;
    private int type = 0;

    public QMotionActivity(int type, int confidence2, long time2) {
        this.type = type;
        this.confidence = confidence2;
        this.time = time2;
    }

    public QMotionActivity(int type2, int confidence2, long time2, Location location2) {
        this.type = type2;
        this.confidence = confidence2;
        this.time = time2;
        this.location = location2;
    }

    public QMotionActivity(int type2, int confidence2, long time2, Location location2, String addressJson2, String indoorLocation2, String indoorPoi2) {
        this.type = type2;
        this.confidence = confidence2;
        this.time = time2;
        this.location = location2;
        this.addressJson = addressJson2;
        this.indoorLocation = indoorLocation2;
        this.indoorPoi = indoorPoi2;
    }

    /**
     * Copies every field except status, which stays 0; location refers to the same Location object
     * rather than a copy.
     */
    public QMotionActivity(QMotionActivity fMotionAct) {
        this.type = fMotionAct.type;
        this.confidence = fMotionAct.confidence;
        this.time = fMotionAct.time;
        this.location = fMotionAct.location;
        this.addressJson = fMotionAct.addressJson;
        this.indoorLocation = fMotionAct.indoorLocation;
        this.indoorPoi = fMotionAct.indoorPoi;
        this.indoorSceneJson = fMotionAct.indoorSceneJson;
        this.categorizedApJson = fMotionAct.categorizedApJson;
        this.stepsNum = fMotionAct.stepsNum;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; categorizedApJson is not in the
     * parcel and keeps its empty default.
     */
    private QMotionActivity(Parcel in) {
        this.type = in.readInt();
        this.confidence = in.readInt();
        this.status = in.readInt();
        this.time = in.readLong();
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.addressJson = in.readString();
        this.indoorLocation = in.readString();
        this.indoorPoi = in.readString();
        this.indoorSceneJson = in.readString();
        this.stepsNum = in.readLong();
    }

    /**
     * Package-visible route to the private Parcel constructor; the byte argument is ignored.
     */
    QMotionActivity(Parcel in, byte unused) {
        this(in);
    }

    /**
     * Type and confidence stay 0, which is Unknown, and time is the creation moment in epoch
     * milliseconds.
     */
    public QMotionActivity() {
        this.time = System.currentTimeMillis();
    }

    public static String getActivityName(int type) {

        // The table is filled once, on the first call that finds it empty.
        if (activityNames.isEmpty()) {
            activityNames.put(Integer.valueOf(0), "Unknown");
            activityNames.put(Integer.valueOf(1), "Still");
            activityNames.put(Integer.valueOf(3), "Walking");
            activityNames.put(Integer.valueOf(4), "Running");
            activityNames.put(Integer.valueOf(5), "Cycling");
            activityNames.put(Integer.valueOf(6), "Driving");
            activityNames.put(Integer.valueOf(7), "AutoMotive");
            activityNames.put(Integer.valueOf(15), "Other");
            activityNames.put(Integer.valueOf(20), "Asleep");
            activityNames.put(Integer.valueOf(21), "Awake");
        }

        // A type missing from the table falls back to Unknown, for example 2 or 8.
        if (!activityNames.containsKey(Integer.valueOf(type))) {
            return "Unknown";
        }

        return (String) activityNames.get(Integer.valueOf(type));
    }

    public int describeContents() {
        return 0;
    }

    public String getActivityName() {
        return getActivityName(this.type);
    }

    public String getAddrJSONString() {
        return this.addressJson;
    }

    /**
     * Parses addressJson on each call; a null or empty string gives null, and a JSONException is
     * logged and also gives null.
     */
    public LocAddress getAddress() {
        LocAddress address = null;
        if (this.addressJson != null && !this.addressJson.isEmpty()) {
            try {
                address = LocAddress.parseJosn(new JSONObject(this.addressJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return address;
    }

    /**
     * Follows the same pattern as getAddress, parsing categorizedApJson as a JSON array through
     * CategorizedApParser.
     */
    public ArrayList getCategorizedAp() {
        ArrayList aps = null;
        if (this.categorizedApJson != null && !this.categorizedApJson.isEmpty()) {
            try {
                aps = CategorizedApParser.parse(new JSONArray(this.categorizedApJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return aps;
    }

    /**
     * Always 0 for a motion activity.
     */
    public int getCategory() {
        return 0;
    }

    public int getConfidence() {
        return this.confidence;
    }

    public String getIndoorLocation() {
        return this.indoorLocation;
    }

    public String getIndoorPOI() {
        return this.indoorPoi;
    }

    /**
     * Parses indoorSceneJson into an IndoorScene on each call, giving null when the string is
     * empty or malformed.
     */
    public IndoorScene getIndoorScene() {
        IndoorScene scene = null;

        if (this.indoorSceneJson != null && !this.indoorSceneJson.isEmpty()) {
            try {
                scene = IndoorScene.fromJson(new JSONObject(this.indoorSceneJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return scene;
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
     * The JSON setters store text unparsed; malformed input only surfaces later as null from the
     * matching getter.
     */
    public void setAddress(String adddressJSON) {
        this.addressJson = adddressJSON;
    }

    public void setCategorizedAp(String categorizedApJson) {
        this.categorizedApJson = categorizedApJson;
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }

    public void setIndoorLocation(String indoorLocFloor) {
        this.indoorLocation = indoorLocFloor;
    }

    public void setIndoorPOI(String indoorLocPoi) {
        this.indoorPoi = indoorLocPoi;
    }

    public void setIndoorScene(String sceneJSON) {
        this.indoorSceneJson = sceneJSON;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setStepsNum(long stepsNum) {
        this.stepsNum = stepsNum;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The order is type, confidence, status, time, location, address, indoor location, indoor POI,
     * indoor scene, then steps; any change here needs the same change in the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.confidence);
        dest.writeInt(this.status);
        dest.writeLong(this.time);
        dest.writeParcelable(this.location, 0);
        dest.writeString(this.addressJson);
        dest.writeString(this.indoorLocation);
        dest.writeString(this.indoorPoi);
        dest.writeString(this.indoorSceneJson);
        dest.writeLong(this.stepsNum);
    }
}
