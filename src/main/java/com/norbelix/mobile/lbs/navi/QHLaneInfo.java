package com.norbelix.mobile.lbs.navi;

import java.util.Arrays;

/**
 * The lanes at the next junction, left to right, each with its arrow type. The guide carries no
 * lit (recommended) lanes or bus lanes.
 */
public class QHLaneInfo {
    /** One lane and the arrow painted on it. */
    public static class QHLane {
        private final int laneType;

        QHLane(int laneType) {
            this.laneType = laneType;
        }

        public int getLaneType() {
            return laneType;
        }

        public boolean isLight() {
            return false;
        }

        public boolean isBusLane() {
            return false;
        }
    }

    private final int[] laneArrows;

    /** The first laneNum arrows are the lanes. */
    QHLaneInfo(int[] laneArrows, int laneNum) {
        this.laneArrows = Arrays.copyOf(laneArrows, Math.min(laneNum, laneArrows.length));
    }

    public boolean isValid() {
        return laneArrows.length > 0;
    }

    public int getLightLaneType() {
        return 0;
    }

    public int getLaneNum() {
        return laneArrows.length;
    }

    public QHLane getLane(int index) {
        return new QHLane(laneArrows[index]);
    }
}
