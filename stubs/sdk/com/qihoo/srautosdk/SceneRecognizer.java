// Stand-in for the vendor's scene-recognition service (QSRAutoService with its activity recogniser,
// step counter and cloud recognition), which cannot be had. It works on the fixes the device reports.
// Each fix is an activity sample, classified by its speed (the fix's own, else the distance from the
// fix before over the time between): still, walking, running, cycling or driving; its confidence
// falls with the fix's accuracy. Steps are counted from the distance walked (0.7 m a step) or run
// (1 m a step) and start again each day. Places are where the fixes dwell DWELL_MS or longer at one
// address: the SDK's own PlaceAnalyzer finds them in the samples, matches them, and makes the
// favourite places, typing home and office from the stays. The user profile holds what the service
// would infer from sensors it does not have: an unknown gender.
package com.qihoo.srautosdk;

import android.location.Location;

import com.norbelix.mobile.lbs.location.QHLocationManager.IQHSRListener;
import com.norbelix.mobile.lbs.location.QHSRClientOption;
import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.activityrecog.QUserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class SceneRecognizer {
    private static final long DWELL_MS = 5 * 60 * 1000;
    private final List<IQHSRListener> listeners = new CopyOnWriteArrayList<>();
    /** The activity samples, newest first, as PlaceAnalyzer reads them. */
    private final List<QMotionActivity> samples = new ArrayList<>();
    private QHSRClientOption option = new QHSRClientOption();
    /** The place last reported entered, until its exit is reported. */
    private QUserPlace entered;
    private long steps;

    public void setOption(QHSRClientOption option) {
        this.option = option;
    }

    public void addListener(IQHSRListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(IQHSRListener listener) {
        listeners.remove(listener);
    }

    /** One fix (GCJ02) with its address as JSON ("" for none). A fix no newer than the last one is a copy and is skipped. */
    public void onLocation(Location fix, String addressJson) {
        QMotionActivity last = samples.isEmpty() ? null : samples.get(0);
        if (last != null && fix.getTime() <= last.getTime()) {
            return;
        }
        double meters = last == null ? 0 : last.getLocation().distanceTo(fix);
        double speed = fix.hasSpeed() || last == null ? fix.getSpeed() : meters * 1000 / (fix.getTime() - last.getTime());
        int type = speed < 0.5 ? QMotionActivity.kActivityStill : speed < 2.2 ? QMotionActivity.kActivityWalking
                : speed < 4.5 ? QMotionActivity.kActivityRunning : speed < 7 ? QMotionActivity.kActivityCycling
                : QMotionActivity.kActivityDriving;
        long before = steps;
        if (last != null && day(last.getTime()) != day(fix.getTime())) {
            steps = 0;
        }
        if (type == QMotionActivity.kActivityWalking || type == QMotionActivity.kActivityRunning) {
            steps += (long) (meters / (type == QMotionActivity.kActivityWalking ? 0.7 : 1.0));
        }
        int confidence = fix.hasAccuracy() ? Math.max(10, 100 - (int) fix.getAccuracy()) : 50;
        QMotionActivity sample = new QMotionActivity(type, confidence, fix.getTime(), fix);
        sample.setStepsNum(steps);
        sample.setAddress(addressJson);
        samples.add(0, sample);
        for (IQHSRListener listener : listeners) {
            if (option.isSRSteps() && steps != before) {
                listener.onReceiveSteps(steps);
            }
            if (option.isSRActivity() && (last == null || last.getType() != type)) {
                listener.onReceiveActivity(sample);
            }
            if (option.isSRDebug()) {
                listener.onReceiveUpdateDebug(samples.toArray(new QMotionActivity[0]));
            }
        }
        if (option.isSRPlaces()) {
            trackPlace(fix.getTime());
        }
    }

    private static long day(long time) {
        return (time + TimeZone.getDefault().getOffset(time)) / (24 * 3600 * 1000);
    }

    /**
     * PlaceAnalyzer gives the places newest first: the open one, then each earlier one as its exit
     * record followed by its enter record. The open place is reported entered once the fixes have
     * dwelt there DWELL_MS; an entered place is reported left once its exit record shows.
     */
    private void trackPlace(long now) {
        List places = PlaceAnalyzer.extractPlaces(samples);
        PlaceAnalyzer.buildFavoritePlaces(places);
        for (int i = 2; entered != null && i < places.size(); i += 2) {
            if (((QUserPlace) places.get(i)).getTime() == entered.getTime()) {
                entered = null;
                report((QUserPlace) places.get(i - 1));
            }
        }
        QUserPlace open = places.isEmpty() ? null : (QUserPlace) places.get(0);
        if (entered == null && open != null && now - open.getTime() >= DWELL_MS) {
            entered = open;
            report(open);
        }
    }

    private void report(QUserPlace place) {
        place.setStepsNum(steps);
        for (IQHSRListener listener : listeners) {
            if (place.getStatus() == QUserPlace.kStatusEnter) {
                listener.onReceiveCurrentPlaceType(place.getType());
            }
            listener.onReceiveUserPlace(place);
        }
    }

    public void queryFavoritePlaces() {
        List favorites = PlaceAnalyzer.buildFavoritePlaces(PlaceAnalyzer.extractPlaces(samples));
        QFavoritePlace[] places = (QFavoritePlace[]) favorites.toArray(new QFavoritePlace[0]);
        for (IQHSRListener listener : listeners) {
            listener.onReceiveFavaritePlace(places, false);
        }
    }

    public void queryUserProfile() {
        for (IQHSRListener listener : listeners) {
            listener.onReceiveUserProfile(new QUserProfile(QUserProfile.Gender.UNKNOWN));
        }
    }
}
