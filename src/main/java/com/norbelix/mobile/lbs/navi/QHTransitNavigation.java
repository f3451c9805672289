/*
 * Turns a stream of location fixes into step-by-step guidance along a planned route whose segments
 * may hold a walk, a driving leg and transit items. setRoute clears all per-route state and
 * matches the route's first point, and each later fix goes through matchLocation, which matches it
 * with QHTransitRouteMatch.matchRoute, feeding back the last matched segment index as a hint, and
 * advances a small state machine (navigating, matched, lost, yawing timeout, arriving, idle). When
 * a fix matches, notifyGuideInfo builds a QHTransitGuideInfo by dispatching on the matched segment
 * type to the walk, transit or driving update. Those updates compute remaining distances, station
 * counts and names, and issue voice prompts that PromptPos records keep from repeating. All three
 * share splitPolylineDistance to find how much of the current polyline lies ahead.
 */
package com.norbelix.mobile.lbs.navi;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHTransitRouteMatch.QHMatchedResult;
import com.norbelix.mobile.lbs.transit.QHDrivingSegment;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitSegment;
import com.norbelix.mobile.lbs.transit.QHTransitSegment.QHTransitItem;
import com.norbelix.mobile.lbs.transit.QHTransitSegment.QHWalkItem;
import com.norbelix.mobile.lbs.transit.QHTransitStation;
import com.norbelix.mobile.lbs.transit.QHWalkSegment;

import java.util.List;

/**
 * One instance keeps the state of a single active route; until setRoute supplies a route,
 * matchLocation returns at once.
 */
final class QHTransitNavigation {
    
    /**
     * Plain int constants rather than an enum; the class only groups them and is never meant to be
     * instantiated.
     */
    static final class NavState {
        /** 导航中 */
        public final static int STATE_NAVIGATING = 1;
        /** 在导航路线上 */
        public final static int STATE_MATCHED = 2;
        /** 暂时偏航 */
        public final static int STATE_LOST = 3;
        /** 偏航超时 */
        public final static int STATE_YAWING_TIMEOUT = 4;
        /** 进入终点 */
        public final static int STATE_ARRIVING = 5;
        /** 导航停止 */
        public final static int STATE_IDLE = 6;
        
        protected NavState() {
        }
        
        private static final int[] STATES = new int[] {
            STATE_NAVIGATING,
            STATE_MATCHED,
            STATE_LOST,
            STATE_YAWING_TIMEOUT,
            STATE_ARRIVING,
            STATE_IDLE
        };
        
        public static int[] values() {
            // Returns a copy so callers cannot change the shared STATES array.
            return NavState.STATES.clone();
        }
    }
    
    /**
     * Identifies one prompt by segment index, item index within the segment and prompt type, so a
     * prompt already played at the same place is not replayed; -1, -1 and kUnkown mean nothing has
     * been recorded.
     */
    static final class PromptPos {
        private int segPos = -1;
        private int segItem = -1;
        public static enum PromptType {
            kUnkown,
            kWalkStart,
            kWalkEnd,
            kTransitNear,
            kTransitArrival
        };
        
        private PromptType type = PromptType.kUnkown;
        
        public PromptPos() {
        }
        
        public PromptPos(int segPos, int segItem, PromptType type) {
            set(segPos, segItem, type);
        }
        
        public final void set(int segPos,int segItem, PromptType type) {
            this.segPos = segPos;
            this.segItem = segItem;
            this.type = type;
        }
        
        public final boolean matches(PromptPos other) {
            // The other record must be non-null, since its fields are read directly.
            return segPos == other.segPos && segItem == other.segItem && type == other.type;
        }
    }
    
    /**
     * Starts idle; matchLocation's switch ignores fixes in this state until setRoute moves it to
     * navigating.
     */
    private int state = NavState.STATE_IDLE;
    
    /** 偏航次数 */
    private int yawCount = 0;
    
    /** 引用的导航模块 */
    private QHNavi navi = null;
    
    /**
     * Null after construction or reset, which makes matchLocation a no-op.
     */
    private QHTransitRoute route = null;

    private IQTransitGuideListener guideListener = null;
    
    /** 上一次匹配点 */
    private int lastSegPos = -1;
    
    /** 上一次到终点的距离，可能存在误差时保证距离不增加 */
    private int lastDistToDestination = -1;
    
    /** 步行提示记录 */
    private PromptPos walkPrompt = new PromptPos();
    /**
     * walkStartPrompt remembers the "walk N to X" announcement near a walk's start, walkPrompt the
     * board-soon announcement near its end, and transitPrompt the last near or arrival
     * announcement while riding.
     */
    private PromptPos walkStartPrompt = new PromptPos();
    private PromptPos transitPrompt = new PromptPos();
    
    QHTransitNavigation(QHNavi navi) {
        this.navi = navi;
    }
    
    public final void setGuideListener(IQTransitGuideListener listener) {
        this.guideListener = listener;
    }
    
    /**
     * Every per-route field is cleared here so distances and prompt records from a previous route
     * cannot suppress updates or prompts on the new one.
     */
    public final void setRoute(QHTransitRoute route) {
        this.route = route;
        state = NavState.STATE_NAVIGATING;
        yawCount = 0;
        lastSegPos = -1;
        lastDistToDestination = -1;
        transitPrompt.set(-1, -1, PromptPos.PromptType.kUnkown);
        walkPrompt.set(-1, -1, PromptPos.PromptType.kUnkown);
        walkStartPrompt.set(-1, -1, PromptPos.PromptType.kUnkown);
        
        // 匹配第一个点
        LatLng start = null;
        // The do-while(false) lets each branch break as soon as a start point is found: no
        // segments gives the route start, then the first point of the first walk step, then the
        // first transit item's departure station, and otherwise the route start.
        do {
            if (route == null)
                break;
            
            List<QHTransitSegment> segments = route.getSegmentList();
            if (segments.size() == 0) {
                start = route.getStart();
                break;
            }
            
            QHTransitSegment segment = segments.get(0);
            QHWalkItem walk = segment.getWalk();
            if (walk != null) {
                List<QHWalkSegment> wsegments = walk.getWalkRoute().getSegmentList();
                if (wsegments.size() > 0) {
                    QHWalkSegment wsegment = wsegments.get(0);
                    List<LatLng> polyline = wsegment.getPolyline();
                    if (polyline.size() > 0) {
                        start = polyline.get(0);
                        break;
                    }
                }
            }
            
            List<QHTransitItem> transits = segment.getTransit();
            if (transits.size() != 0) {
                QHTransitItem transit = transits.get(0);
                start = transit.getDepartureStation().getStationPoint();
                break;
            }
            
            start = route.getStart();
        } while (false);
        
        // Azimuth and speed are zero because there is no real fix yet; lastSegPos stays -1, and
        // the result is reported directly so guidance appears before the first fix arrives.
        QHMatchedResult result = QHTransitRouteMatch.matchRoute(start, 0, 0, this.route, lastSegPos);
        notifyGuideInfo(result);
        
    }
    
    /**
     * A null result means the position is off the route: the state becomes lost with the yaw
     * counter restarted, and nothing is sent to the listener.
     */
    private void notifyGuideInfo(QHMatchedResult result) {
        if (result == null) {
            this.state = NavState.STATE_LOST;
            this.yawCount = 0;
            
            return;
        }
        
        // 创建导航信息对象
        QHTransitGuideInfo guideInfo = new QHTransitGuideInfo();
        guideInfo.longitude = result.longitude;
        guideInfo.latitude = result.latitude;
        guideInfo.azimuth = result.azimuth;
        
        // Segment type 1 is walking, 0 transit and 2 driving, matching the segmentType each update
        // writes.
        if (result.segType == 1) {
            updateWalkInfo(result, guideInfo);
        } else if (result.segType == 0) {
            updateTransitInfo(result, guideInfo);
        } else if (result.segType == 2) {
            updateDrivingInfo(result, guideInfo);
        }
        
        // The state change happens even when the update below is then dropped, so the next
        // matchLocation call announces arrival.
        if (guideInfo.distToDestination < 35) {
            state = NavState.STATE_ARRIVING;
        }
        
        // Keeps reported distance from growing: with 820 last sent and 840 now, the whole update
        // is dropped and 820 is kept, so a later 810 is sent again.
        if (guideInfo.distToDestination > lastDistToDestination && lastDistToDestination != -1) {
            return;
        }
        
        lastDistToDestination = guideInfo.distToDestination;
        
        if (guideListener != null) {
            guideListener.onTransitGuideInfoChanged(guideInfo);
        }
    }
    
    /**
     * Remaining walking distance is the rest of the current walk step plus every later step; to
     * that, the destination distance adds this segment's first transit item and all later
     * segments. Each ride counts its pass stations plus one for the arrival stop, so 3 pass
     * stations give 4.
     */
    private void updateWalkInfo(QHMatchedResult result, QHTransitGuideInfo info) {
        info.segmentType = 1;

        // 获取当前的路段
        QHTransitSegment segment = route.getSegmentList().get(result.segPos);
        if (segment == null)
            return;
        
        List<QHWalkSegment> segmentList = segment.getWalk().getWalkRoute().getSegmentList();
        List<LatLng> polyline = segmentList.get(result.segItem).getPolyline();
        
        // 在投影点处切割polyline
        Double[] dFrontHalf = new Double[] {0d};
        Double[] dBackHalf = new Double[] {0d};
        // The back half is the length still ahead from the projected point to the end of the
        // current walk step.
        splitPolylineDistance(result, polyline, dFrontHalf, dBackHalf);
        
        // 距导航点的距离
        info.distToAction = dBackHalf[0].intValue();
        
        // 把后面的路段长度累加
        for (int i = result.segItem + 1; i < segmentList.size(); ++i) {
            // Adds the full lengths of the walk steps after the matched one.
            QHWalkSegment segment2 = segmentList.get(i);
            info.distToAction += segment2.getDistance();
        }
        
        // 距目的地的距离
        info.distToDestination = info.distToAction;
        
        // 累加剩余的路段的距离
        int segCount = segment.getTransit().size();
        // A transit item in this segment means the walk leads to a boarding stop.
        if (segCount > 0) {
            QHTransitItem tItem = segment.getTransit().get(0);
            info.distToDestination += tItem.getDistance();
            
            // 累加剩余路段的站点数
            info.stationsToDestination += tItem.getPassStations().size() + 1;
        }
        
        // 累加后面路段的距离和站点数
        info.distToDestination += distanceFromSegment(result.segPos + 1);
        // Later segments add their stations through the same pass-stations-plus-one rule.
        info.stationsToDestination += stationsFromSegment(result.segPos + 1);
        
        // 当前路段仍然有公交进行，显示公交到站信息
        if (segCount > 0) {
            QHTransitItem tItem = segment.getTransit().get(0);
            QHTransitStation stationDepart = tItem.getDepartureStation();
            
            info.arrivalName = stationDepart.getStationName();
            info.arrivalPos = stationDepart.getStationPoint();
            info.transitName = buildTransitName(segment);
            
            // Because the remaining distance covers all later walk steps, this fires within 30 of
            // the end of the whole walk, once per segment and step.
            if (info.distToAction < 30) {
                
                if (!walkPrompt.matches(new PromptPos(result.segPos, result.segItem, PromptPos.PromptType.kWalkEnd))) {
                    String transitName = buildTransitName(segment);
                    
                    StringBuilder sb = new StringBuilder();
                    sb.append("乘坐").append(transitName);
                    sb.append("到").append(tItem.getArrivalStation().getStationName());
                    sb.append(",请准备上车");
                    
                    playVoicePrompt(sb.toString());
                    
                    walkPrompt.set(result.segPos, result.segItem, PromptPos.PromptType.kWalkEnd);
                }
            }
        } else {   // 末端路段，显示到达目的地信息
            // Only the last segment with no transit is labelled as the destination; other segments
            // leave arrivalName unset here.
            if (result.segPos == route.getSegmentList().size() - 1) {
                info.arrivalName = "目的地";
            }
        }
        
        // Walk length minus the distance still ahead is how far has been walked; with a 400 walk
        // and 385 ahead, 15 is under 30, so "walk 385米 to X" plays once for this segment and step.
        if ((segment.getWalk().getWalkRoute().getDistance() - info.distToAction) < 30) {
            if (!walkStartPrompt.matches(new PromptPos(result.segPos, result.segItem, PromptPos.PromptType.kWalkStart))) {
                playVoicePrompt("步行" + formatDistance(info.distToAction) + "到达" + info.arrivalName);
                walkStartPrompt.set(result.segPos, result.segItem, PromptPos.PromptType.kWalkStart);
            }
        }
    }

    /**
     * The distance to action is what remains along the ridden transit item's polyline to its
     * arrival stop. The destination distance adds only later segments, and the next stop and
     * station count come from the pass stations' stored distances.
     */
    private void updateTransitInfo(QHMatchedResult result, QHTransitGuideInfo info) {
        info.segmentType = 0;
        
        QHTransitSegment segment = route.getSegmentList().get(result.segPos);
        if (segment == null)
            return;
        
        QHTransitItem item = segment.getTransit().get(result.segItem);
        QHTransitStation arrivalStation = item.getArrivalStation();
        List<LatLng> polyline = item.getPolyline();
        
        Double[] dFrontHalf = new Double[] {0d};
        Double[] dBackHalf = new Double[] {0d};
        splitPolylineDistance(result, polyline, dFrontHalf, dBackHalf);
        
        // 距下站的距离
        info.distToAction = dBackHalf[0].intValue();
        
        // 寻找下站
        info.distToDestination = info.distToAction;
        info.distToDestination += distanceFromSegment(result.segPos + 1);
        
        // When no pass station qualifies, the arrival stop is shown as next only within 100 of it.
        QHTransitStation station = findNextStation(info.distToAction, item);
        if (station != null) {
            info.nextStation = station.getStationName();
            info.nextStationPos = station.getStationPoint();
        } else {
            if (info.distToAction < 100) {
                info.nextStation = arrivalStation.getStationName();
                info.nextStationPos = arrivalStation.getStationPoint();
            }
        }
        
        info.stationsToAction = countStationsToAction(info.distToAction, item);
        info.stationsToDestination = info.stationsToAction + stationsFromSegment(result.segPos + 1);
        
        info.transitName = buildTransitName(segment);
        
        info.arrivalName = arrivalStation.getStationName();
        info.arrivalPos = arrivalStation.getStationPoint();
        
        // Two bands share one record: entering 500 plays the near prompt, crossing 100 plays the
        // arrival prompt because the type differs, and later fixes in the same band stay silent.
        // Only the most recently played prompt is remembered.
        if (info.distToAction < 100) {
            if (!transitPrompt.matches(new PromptPos(result.segPos, result.segItem, PromptPos.PromptType.kTransitArrival))) {
                playVoicePrompt("即将到达" + info.arrivalName + "，请准备下车");
                transitPrompt.set(result.segPos, result.segItem, PromptPos.PromptType.kTransitArrival);
            }
        } else if (info.distToAction < 500) {
            if (!transitPrompt.matches(new PromptPos(result.segPos, result.segItem, PromptPos.PromptType.kTransitNear))) {
                playVoicePrompt("即将到达" + info.arrivalName + "，请准备下车");
                transitPrompt.set(result.segPos, result.segItem, PromptPos.PromptType.kTransitNear);
            }
        }
    }

    /**
     * Follows the walk update's distance sums, but counts no stations and plays no prompts; when
     * the segment has transit, the label is the departure stop of its first item.
     */
    private void updateDrivingInfo(QHMatchedResult result, QHTransitGuideInfo info) {
        info.segmentType = 2;

        QHTransitSegment segment = route.getSegmentList().get(result.segPos);
        if (segment == null)
            return;
        
        List<QHDrivingSegment> segmentList = segment.getDrivingItem().getDrivingRoute().getSegmentList();
        QHDrivingSegment segment2 = segmentList.get(result.segItem);
        List<LatLng> polyline = segment2.getPolyline();
        
        Double[] dFrontHalf = new Double[] {0d};
        Double[] dBackHalf = new Double[] {0d};
        splitPolylineDistance(result, polyline, dFrontHalf, dBackHalf);
        
        // 距导航点的距离
        info.distToAction = dBackHalf[0].intValue();
        
        // Adds the full lengths of the driving steps after the matched one.
        for (int i = result.segItem + 1; i < segmentList.size(); ++i) {
            segment2 = segmentList.get(i);
            info.distToAction += segment2.getDistance();
        }
        
        // 距目的地的距离
        info.distToDestination = info.distToAction;
        
        int segCount = segment.getTransit().size();
        if (segCount > 0) {
            QHTransitItem tItem = segment.getTransit().get(0);
            info.distToDestination += tItem.getDistance();
        }
        
        info.distToDestination += distanceFromSegment(result.segPos + 1);
        
        // 分为公交趟乘和到达目的地
        if (segCount > 0) {
            QHTransitItem tItem = segment.getTransit().get(0);
            QHTransitStation stationDepart = tItem.getDepartureStation();
            
            info.arrivalName = stationDepart.getStationName();
        } else {
            if (result.segPos == route.getSegmentList().size() - 1) {
                info.arrivalName = "目的地";
            }
        }
    }

    /**
     * Sums driving, walking and first-transit-item distances over segments from segPos to the end,
     * giving 0 when segPos is past the last segment. Each such segment must return a driving item
     * and a walk, since both are dereferenced without checks.
     */
    private int distanceFromSegment(int segPos) {
        int dist = 0;
        int segCount = route.getSegmentList().size();
        for (int i = segPos; i < segCount; ++i) {
            QHTransitSegment segment2 = route.getSegmentList().get(i);
            
            dist += segment2.getDrivingItem().getDrivingRoute().getDistance();
            dist += segment2.getWalk().getWalkRoute().getDistance();
            if (segment2.getTransit().size() > 0) {
                QHTransitItem item2 = segment2.getTransit().get(0);
                dist += item2.getDistance();
            }
        }
        
        return dist;
    }
    
    /**
     * Each segment from segPos on that has transit adds its first item's pass stations plus one
     * for the arrival stop.
     */
    private int stationsFromSegment(int segPos) {
        int stations = 0;
        int segCount = route.getSegmentList().size();
        for (int i = segPos; i < segCount; ++i) {
            QHTransitSegment segment2 = route.getSegmentList().get(i);
            if (segment2.getTransit().size() > 0) {
                QHTransitItem item2 = segment2.getTransit().get(0);
                stations += item2.getPassStations().size() + 1;
            }
        }
        
        return stations;
    }
    
    /**
     * lastSegPos is updated only on a match, so the hint survives lost fixes. The first fix after
     * setRoute only moves navigating to matched or lost, and guidance resumes on the fix after a
     * recovery, since a returning match only changes the state.
     */
    public final void matchLocation(LatLng pos, float azimuth, float speed) {
        if (route == null)
            return;
        
        // 匹配路线
        QHMatchedResult result = QHTransitRouteMatch.matchRoute(pos, azimuth, speed, route, lastSegPos);
        if (result != null) {
            lastSegPos = result.segPos;
        }
        
        switch (state) {
        case NavState.STATE_NAVIGATING:
        {
            if (result != null) {
                state = NavState.STATE_MATCHED;
            } else {
                state = NavState.STATE_LOST;
                this.yawCount = 0;
            }
        }
            break;
        case NavState.STATE_MATCHED:
            // A null result here switches to lost inside notifyGuideInfo, without a yawing
            // callback for this fix.
            notifyGuideInfo(result);
            break;
        case NavState.STATE_LOST:
        {
            if (result != null) {
                state = NavState.STATE_MATCHED;
            } else {
                // The counter is compared before it is incremented, so, counting from entry into
                // the lost state, the 32nd unmatched fix switches to yawing timeout and still
                // reports yawing.
                if (this.yawCount++ > 30) {
                    state = NavState.STATE_YAWING_TIMEOUT;
                }
                
                // The listener is read once so the null check and the call use the same reference.
                final IQTransitGuideListener l = this.guideListener; 
                if (l != null) {
                    l.onTransitYawing(pos, azimuth);
                }
            }
        }
            break;
        case NavState.STATE_YAWING_TIMEOUT:
        {
            if (result != null) {
                state = NavState.STATE_MATCHED;
            } else {
                final IQTransitGuideListener l = this.guideListener; 
                if (l != null) {
                    l.onTransitYawing(pos, azimuth);
                }
            }
        }
            break;
        case NavState.STATE_ARRIVING:
            // 到达导航终点
            playVoicePrompt("到达目的地");
            
            state = NavState.STATE_IDLE;

            if (guideListener != null) {
                guideListener.onTransitArrivedDest();
            }
            
            break;
        default:
            break;
        }
    }

    /**
     * Clears the route and state but leaves lastSegPos, lastDistToDestination and the walk prompt
     * records, which setRoute resets later.
     */
    public final void reset() {
        route = null;
        state = NavState.STATE_IDLE;
        yawCount = 0;
        transitPrompt.set(-1, -1, PromptPos.PromptType.kUnkown);
    }
    
    /**
     * Stores distances on the route's own station objects, so they persist across calls. Each pass
     * station still at 0 is projected onto the item's polyline, and if it lies within 30 of it,
     * the length from that projection to the end is stored; farther stations stay at 0 and are
     * retried on every call. The first station in list order that is closer to arrival than the
     * rider is returned. With 3000, 2000 and 1000 stored and 2500 remaining, 2000 is returned.
     */
    private QHTransitStation findNextStation(int distToAction, QHTransitItem item) {
        
        // 运算下站位置
        // 指定出发站距终点的距离
        item.getDepartureStation().setDistanceToArrival(item.getDistance());
        
        List<QHTransitStation> passStations = item.getPassStations();
        for (QHTransitStation station : passStations) {
            if (station.getDistanceToArrival() != 0)
                continue;
            
            List<LatLng> polyline = item.getPolyline();

            // 找出polyline上的投影点
            Double[] matchedLon = new Double[] {0d};
            Double[] matchedLat = new Double[] {0d};
            Integer[] matchedPrjPos = new Integer[] {0};
            Double[] matchedPrjParam = new Double[] {0d};
            Double[] matchedAzimuth = new Double[] {0d};
            
            double dist = QHTransitRouteMatch.snapToPolyline(polyline,
                    station.getStationPoint().longitude, station.getStationPoint().latitude,
                    matchedLon, matchedLat, matchedPrjPos, matchedPrjParam, matchedAzimuth);
            if (dist < 30.0) {
                QHMatchedResult result = new QHMatchedResult();
                result.longitude = matchedLon[0];
                result.latitude = matchedLat[0];
                result.azimuth = matchedAzimuth[0];
                result.prjPos = matchedPrjPos[0];
                result.prjParam = matchedPrjParam[0];
                
                // 切割成前后两截
                Double[] dFrontHalf = new Double[] {0d};
                Double[] dBackHalf = new Double[] {0d};
                splitPolylineDistance(result, polyline, dFrontHalf, dBackHalf);
                
                station.setDistanceToArrival(dBackHalf[0].intValue());
            }
        }

        for (QHTransitStation station : passStations) {
            double disToArvStn = station.getDistanceToArrival();
            // Zero means unmeasured, including a station projecting exactly onto the polyline end,
            // so such stations are never chosen.
            if (disToArvStn == 0)
                continue;

            if (distToAction > disToArvStn)
                return station;
        }

        if (passStations.size() > 0) {
            // 检查是否到达最后一个站
            QHTransitStation lastStation = passStations.get(passStations.size() - 1);
            
            // Past the last measured pass station but not yet at the end, the arrival stop is
            // next.
            if (distToAction > 0 && distToAction <= lastStation.getDistanceToArrival()) {
                return item.getArrivalStation();
            }
        }
        
        return null;
    }
    
    /**
     * Counts measured pass stations closer to arrival than the rider, plus one for the arrival
     * stop: with 2000 and 1000 stored and 2500 remaining this gives 3.
     */
    private static int countStationsToAction(int distToAction, QHTransitItem item) {
        int stations = 0;
        List<QHTransitStation> passStations = item.getPassStations();
        for (QHTransitStation station : passStations) {
            double disToArvStn = station.getDistanceToArrival();
            if (disToArvStn == 0)
                continue;

            if (distToAction > disToArvStn) {
                ++stations;
            }
        }
        
        // 末站
        ++stations;
        
        return stations;
    }

    private void playVoicePrompt(String text) {
        // Text goes out only through the listener; a missing navi module also silences prompts.
        if (navi != null && guideListener != null) {
            guideListener.onTransitPlayText(text);
        }
    }

    /**
     * Below 1000 prints whole meters; otherwise kilometres truncated to one decimal, dropping a
     * zero decimal: 850 gives "850米", 1050 gives "1公里", 2360 gives "2.3公里".
     */
    private static String formatDistance(int dist) {
        if (dist < 1000) {
            return Integer.toString(dist) + "米";
        } else {
            int meter = dist % 1000;
            if (meter / 100 == 0)
                return Integer.toString(dist / 1000) + "公里";
            
            return Integer.toString(dist / 1000) + "." + Integer.toString(meter / 100) + "公里";
        }
    }
    
    /**
     * Cuts each item name at its first '(' and joins the items of the segment with "/", so "A(x)"
     * and "B" give "A/B"; no items give an empty string.
     */
    private static String buildTransitName(QHTransitSegment segment) {
        String name = "";
        
        List<QHTransitItem> items = segment.getTransit();
        for (QHTransitItem item : items) {
            String str = item.getName();
            do {
                int pos = str.indexOf('(');
                if (pos == -1)
                    break;
                
                str = str.substring(0, pos);
            } while (false);
            
            if (!name.isEmpty()) {
                name += "/";
            }
            
            name += str;
        }
        
        return name;
    }
    
    /**
     * Split polyline to TWO half, from matchedPos split
     * @param matchedResult matching result
     * @param polyline {@link List} of {@link LatLng} of polyline
     * @param dFrontHalf return the distance of front half
     * @param dBackHalf return the distance of back half
     */
    private static void splitPolylineDistance(QHMatchedResult matchedResult, List<LatLng> polyline,
            Double[] dFrontHalf, Double[] dBackHalf) {
        // Edges before prjPos count fully toward the front half and edge prjPos counts by the
        // fraction prjParam. With edges 100, 200 and 300, prjPos 1 and prjParam 0.25, the front is
        // 150 and the back 450.
        double total = 0;
        double accud = 0;
        
        // With fewer than two points there are no edges, so both halves come out 0.
        for (int i = 0; i < polyline.size() - 1; ++i) {
            // Polyline distance
            final LatLng pt1 = polyline.get(i);
            final LatLng pt2 = polyline.get(i + 1);
            double d = QHTransitRouteMatch.distanceAndBearing(pt1.longitude, pt1.latitude,
                    pt2.longitude, pt2.latitude, null);
            
            // Real distance of polyline
            if (i < matchedResult.prjPos) {
                accud += d;
            } else if (i == matchedResult.prjPos) {
                accud += d * matchedResult.prjParam;
            }
            total += d;
        }
                
        // When the front reaches the whole length, as at the very end, the back half is pinned to
        // 0 rather than made negative.
        if (total > accud) {
            dFrontHalf[0] = accud;
            dBackHalf[0] = total - accud;
        } else {
            dFrontHalf[0] = total;
            dBackHalf[0] = 0d;
        }
    }
}
