package com.norbelix.mobile.lbs.navi;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * What the guidance says at this moment: the next manoeuvre and how far it is, the roads, the
 * distance and clock time of arrival, the lanes, the next camera and the next highway exit.
 * Distances are in meters. The engine's guide gives no road rule, confusion flag, following
 * roundabout exit, arrow image, traffic sign or highway exit list; those getters answer none.
 */
public class QHGuideInfo {
    /** A highway exit ahead. */
    public static class QHighwayOutlet {
        public int outletType;
        public int outletDist;
        public String outletName;
    }

    private final int crossDist;
    private final int turnType;
    private final int turnIcon;
    private final int roundaboutOutlet;
    private final String curRoadName;
    private final String crossName;
    private final String nextRoadName;
    private final String signPostText;
    private final boolean hasGuideImg;
    private final String crossImgName;
    private final QHLaneInfo laneInfo;
    private final int targetDist;
    private final String arrivalTime;
    private final QHSignInfo electricEye;
    private final LatLng exitCoord;
    private final int maxRoadVelocity;

    public QHGuideInfo(int len, int nct, int turnIcon, int roundaboutIndex, int rlCount, int relLen, int curRoadCls,
            int nextRoadCls, int laneCount, String curRoad, String admin, String nextRoad, String signpostDesc,
            boolean hasImage, String imageUrl, String imageMd5, int[] laneArrow, int laneNum, int remainLength,
            int remainMinutes, int arriveHour, int arriveMinutes, double cameraX, double cameraY, LatLng exit,
            String[] roadNames, int[] rightLaneNum, int[] leftLaneNum, int cameraType, int speedLimit,
            double segEndLon, double segEndLat) {
        this.crossDist = len;
        this.turnType = nct;
        this.turnIcon = turnIcon;
        this.roundaboutOutlet = roundaboutIndex;
        this.curRoadName = curRoad;
        this.crossName = admin;
        this.nextRoadName = nextRoad;
        this.signPostText = signpostDesc;
        this.hasGuideImg = hasImage;
        this.crossImgName = imageUrl;
        this.laneInfo = new QHLaneInfo(laneArrow, laneNum);
        this.targetDist = remainLength;
        this.arrivalTime = String.format(Locale.ROOT, "%02d:%02d", arriveHour, arriveMinutes);
        this.electricEye = cameraType == 0 ? null : new QHSignInfo(0, cameraType, speedLimit, cameraX, cameraY);
        this.exitCoord = exit;
        this.maxRoadVelocity = speedLimit;
    }

    /** The guide as its icon (QHNavi.kIcon*): a turn, or a way point, destination, toll ... */
    public int getGuideType() {
        return turnIcon;
    }

    public int getTurnType() {
        return turnType;
    }

    public int getRoadRule() {
        return QHNavi.kRoadAny;
    }

    public boolean getRoadConfused() {
        return false;
    }

    public int getRoundaboutOutlet() {
        return roundaboutOutlet;
    }

    public int getNextRoundaboutOutlet() {
        return 0;
    }

    public int getCrossDist() {
        return crossDist;
    }

    public int getTargetDist() {
        return targetDist;
    }

    /** The clock time of arrival, "HH:mm". */
    public String getArrivalTime() {
        return arrivalTime;
    }

    public int getMaxRoadVelocity() {
        return maxRoadVelocity;
    }

    public String getCurRoadName() {
        return curRoadName;
    }

    public String getNextRoadName() {
        return nextRoadName;
    }

    public String getStrCrossName() {
        return crossName;
    }

    public String getSignPostText() {
        return signPostText;
    }

    public boolean hasGuideImg() {
        return hasGuideImg;
    }

    public String getCrossImgName() {
        return crossImgName;
    }

    public String getArrowImgName() {
        return "";
    }

    public QHLaneInfo getLaneInfo() {
        return laneInfo;
    }

    public QHSignInfo getElectricEye() {
        return electricEye;
    }

    public QHSignInfo getTrafficSign() {
        return null;
    }

    public LatLng getExitCoord() {
        return exitCoord;
    }

    public List<QHighwayOutlet> getHighwayOutlets() {
        return Collections.emptyList();
    }
}
