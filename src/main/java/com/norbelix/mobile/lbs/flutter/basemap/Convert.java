/*
 * Translates between the map SDK's types and the plain lists, maps, numbers, strings and booleans
 * that cross the Flutter channel. Points and coordinates travel as two-element lists ([lat, lng]
 * or [x, y]), while richer objects travel as string-keyed maps. The JsonTo* and to* methods
 * decode, and the *ToJson methods encode. Decoders rely on the small cast helpers at the end, so a
 * value of the wrong type becomes a ClassCastException and a missing required number a
 * NullPointerException, except in toLocation, which catches them. Optional map keys are applied
 * only when present and non-null, and defaults stay in place otherwise.
 */
package com.norbelix.mobile.lbs.flutter.basemap;

import android.graphics.Point;
import android.location.Location;

import com.norbelix.mobile.lbs.map.BitmapDescriptor;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.CameraPosition;
import com.norbelix.mobile.lbs.map.MapOptions;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.map.Overlay;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Convert {

    /**
     * Expects [southwest, northeast], each itself a [lat, lng] list. For [[39.9, 116.3], [40.0,
     * 116.5]] the bounds are built as (39.9, 116.3, 40.0, 116.5). A list shorter than two throws
     * IndexOutOfBoundsException.
     */
    public static LatLngBounds LatLngBoundsFromMap(List json) {
        LatLng southwest = JsonToLatLng(json.get(0));
        LatLng northeast = JsonToLatLng(json.get(1));
        return new LatLngBounds(southwest.latitude, southwest.longitude, northeast.latitude, northeast.longitude);
    }

    /**
     * Encodes as [latitude, longitude], the same layout JsonToLatLng reads back. A null input
     * gives null rather than an empty list.
     */
    public static Object LatLngToJson(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        ArrayList<Double> data = new ArrayList<>();
        data.add(latLng.latitude);
        data.add(latLng.longitude);
        return data;
    }

    public static Object MapPoiToJson(MapPoi mapPoi){
        if (mapPoi == null) {
            return null;
        }
        // Keys mirror the getter names. Position is nested as a [lat, lng] list, or null when the
        // POI has no position.
        Map<String, Object> data = new HashMap<>();
        data.put("Name", mapPoi.getName());
        data.put("DataSrc", mapPoi.getDataSrc());
        data.put("DataVer", mapPoi.getDataVer());
        data.put("EntityNO", mapPoi.getEntityNO());
        data.put("SpecVer", mapPoi.getSpecVer());
        data.put("StyleID", mapPoi.getStyleID());
        data.put("TileId", mapPoi.getTileId());
        data.put("Position", LatLngToJson(mapPoi.getPosition()));
        return data;
    }

    /**
     * Returns only the overlay IDs, in list order, so the receiving side can refer to overlays
     * without the objects. Every entry must be non-null.
     */
    public static Object MulOverlayToJson(List<Overlay> overlays) {
        if (overlays == null) {
            return null;
        }
        ArrayList<Integer> data = new ArrayList<>();
        for (Overlay os : overlays) {
            data.add(os.getOverlayID());
        }
        return data;
    }

    public static CameraPosition JsonToCameraPosition(Object o) {
        final Map<?, ?> data = toMap(o);
        // Starts from the Builder's default position and overwrites fields in place, so any key
        // that is absent or mapped to null keeps its default.
        final CameraPosition builder = new CameraPosition.Builder().build();
        if (data.containsKey("targetLat") && data.get("targetLat") != null) {
            builder.targetLat = (toDouble(data.get("targetLat")));
        }
        if (data.containsKey("targetLng") && data.get("targetLng") != null) {
            builder.targetLng =( toDouble(data.get("targetLng")));
        }
        if (data.containsKey("zoom") && data.get("zoom") != null) {
            // Zoom, overlook and rotation values are truncated to int by toInt, so a zoom of 15.7
            // becomes 15.
            builder.zoom = (toInt(data.get("zoom")));
        }
        if (data.containsKey("targetZoom") && data.get("targetZoom") != null) {
            builder.targetZoom = (toInt(data.get("targetZoom")));
        }
        if (data.containsKey("overlook") && data.get("overlook") != null) {
            builder.overlook = (toInt(data.get("overlook")));
        }
        if (data.containsKey("rotate") && data.get("rotate") != null) {
            builder.rotate = (toInt(data.get("rotate")));
        }
        if (data.containsKey("targetRotate") && data.get("targetRotate") != null) {
            builder.targetRotate = (toInt(data.get("targetRotate")));
        }
        return builder;
    }

    public static LatLng JsonToLatLng(Object o) {
        final List<?> data = toList(o);
        // Takes [lat, lng] and accepts any Number, so integers such as [40, 116] decode as 40.0
        // and 116.0.
        return new LatLng(toDouble(data.get(0)), toDouble(data.get(1)));
    }

    public static MapOptions JsonToMapOptions(Object o) {
        final Map<?, ?> data = toMap(o);
        final MapOptions optionsBuilder = new MapOptions();
        // Map type needs both scene and mode, and one without the other is ignored. Only presence
        // is checked here, so a null value reaches mapType as null.
        if (data.containsKey("scene") && data.containsKey("mode")) {
            optionsBuilder.mapType(toString(data.get("scene")), toString(data.get("mode")));
        }
        if (data.containsKey("zoomGesturesEnabled") && data.get("zoomGesturesEnabled") != null) {
            // Gesture and view flags are cast straight to Boolean, so a non-boolean value throws
            // ClassCastException instead of being coerced.
            optionsBuilder.zoomGesturesEnabled((Boolean) data.get("zoomGesturesEnabled"));
        }
        if (data.containsKey("scrollGesturesEnabled") && data.get("scrollGesturesEnabled") != null) {
            optionsBuilder.scrollGesturesEnabled((Boolean) data.get("scrollGesturesEnabled"));
        }
        if (data.containsKey("overlookingGesturesEnabled") && data.get("overlookingGesturesEnabled") != null) {
            optionsBuilder.overlookingGesturesEnabled((Boolean) data.get("overlookingGesturesEnabled"));
        }
        if(data.containsKey("useTextureView") && data.get("useTextureView") != null){
            optionsBuilder.textureView((Boolean) data.get("useTextureView"));
        }
        if(data.containsKey("CameraPosition") && data.get("CameraPosition") != null){
            // The nested CameraPosition map is decoded with the same partial-override rules as
            // JsonToCameraPosition.
            optionsBuilder.camera(JsonToCameraPosition(data.get("CameraPosition")));
        }
        if (data.containsKey("rotateGesturesEnabled") && data.get("rotateGesturesEnabled") != null) {
            optionsBuilder.rotateGesturesEnabled((Boolean) data.get("rotateGesturesEnabled"));
        }
        if (data.containsKey("zoomControlsEnabled") && data.get("zoomControlsEnabled") != null) {
            optionsBuilder.zoomControlsEnabled((Boolean) data.get("zoomControlsEnabled"));
        }
        return optionsBuilder;
    }

    public static Point JsonToPoint(Object o) {
        final List<?> data = toList(o);
        // Coordinates are truncated by toInt, so [10.9, 3.2] becomes Point(10, 3).
        return new Point(toInt(data.get(0)), toInt(data.get(1)));
    }

    /**
     * Updates sink in place when one is given, or creates a new configuration when sink is null,
     * and returns it either way.
     */
    public static MyLocationConfiguration updateMyLocationConf(MyLocationConfiguration sink, Object o) {
        final Map<?, ?> data = toMap(o);
        // The default mode applies whenever locationMode is absent or null, so an update without
        // that key also resets an existing sink to NORMAL.
        MyLocationConfiguration.LocationMode mode = MyLocationConfiguration.LocationMode.NORMAL;
        if (data.containsKey("locationMode") && data.get("locationMode") != null) {
            // locationMode is an ordinal into LocationMode.values(), matching the ordinal written
            // by myLocationConfToJson. An index outside that range throws
            // ArrayIndexOutOfBoundsException.
            mode = MyLocationConfiguration.LocationMode.values()[toInt(data.get("locationMode"))];
        }
        if (sink == null) {
            sink = new MyLocationConfiguration(mode);
        } else {
            sink.setLocationMode(mode.ordinal());
        }

        if (data.containsKey("mylocationImage") && data.get("mylocationImage") != null) {
            // Image paths are relative to the Flutter asset bundle, hence the flutter_assets/
            // prefix. If the factory returns null, the previous image is kept.
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromAsset("flutter_assets/" + toString(data.get("mylocationImage")));
            if (bitmapDescriptor != null) {
                sink.setMyLocationImage(bitmapDescriptor);
            }
        }

        if (data.containsKey("compassImage") && data.get("compassImage") != null) {
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromAsset("flutter_assets/" + toString(data.get("compassImage")));
            if (bitmapDescriptor != null) {
                sink.setCompassImage(bitmapDescriptor);
            }
        }

        if (data.containsKey("showCompass") && data.get("showCompass") != null) {
            sink.setShowCompass(toBoolean(data.get("showCompass")));
        }

        if (data.containsKey("showAccuracy") && data.get("showAccuracy") != null) {
            sink.setShowAccuracy(toBoolean(data.get("showAccuracy")));
        }

        if (data.containsKey("showDirection") && data.get("showDirection") != null) {
            sink.setEnableDirection(toBoolean(data.get("showDirection")));
        }

        if (data.containsKey("showGuideArc") && data.get("showGuideArc") != null) {
            sink.setShowGuideArc(toBoolean(data.get("showGuideArc")));
        }

        if(data.containsKey("guideArcRadius") && data.get("guideArcRadius") != null){
            sink.setShowGuideArcRadius(toInt(data.get("guideArcRadius")));
        }


        if(data.containsKey("isShowGuideLine") && data.get("isShowGuideLine") != null){
            sink.setGuideLine(toBoolean(data.get("isShowGuideLine")));
        }

        if(data.containsKey("guideLineColor") && data.get("guideLineColor") != null){
            sink.setGuideLineColor(toInt(data.get("guideLineColor")));
        }

        // The guide line target is set only when both coordinates are present, and both are
        // narrowed to float.
        if(data.containsKey("targetLat") && data.get("targetLat") != null && data.containsKey("targetLng") && data.get("targetLng") != null){
            sink.setGuideLineTarget(toFloat(data.get("targetLat")), toFloat(data.get("targetLng")));
        }

        // All three accuracy-circle values must be present. The setter takes fill color first,
        // then stroke width, then stroke color.
        if(data.containsKey("accStrokeColor") && data.get("accStrokeColor") != null
                && data.containsKey("accStrokeWidth") && data.get("accStrokeWidth") != null
                && data.containsKey("accFillColor") && data.get("accFillColor") != null){
            sink.setAccuracyCircle(toInt(data.get("accFillColor")), toFloat(data.get("accStrokeWidth")), toInt(data.get("accStrokeColor")));
        }
        return sink;
    }

    /**
     * Any exception is printed and swallowed, and the result is then null, so a map missing a field
     * gives no half-filled Location.
     */
    public static Location toLocation(Object o) {
        Location location = null;
        try {
            final Map<?, ?> data = toMap(o);
            location = new Location(toString(data.get("provider")));
            // The time value is stored as elapsed-realtime nanoseconds. Altitude passes through
            // toFloat, so it is narrowed to float precision before setAltitude.
            location.setElapsedRealtimeNanos(toLong(data.get("time")));
            location.setAccuracy(toFloat(data.get("accuracy")));
            location.setAltitude(toFloat(data.get("altitude")));
            location.setSpeed(toFloat(data.get("speed")));
            location.setBearing(toFloat(data.get("bearing")));
            location.setLatitude(toDouble(data.get("latitude")));
            location.setLongitude(toDouble(data.get("longitude")));
        } catch (Exception exp) {
            exp.printStackTrace();
            location = null;
        }

        return location;
    }

    /**
     * Encodes as [x, y], the layout JsonToPoint reads.
     */
    public static Object PointToJson(Point point) {
        if (point == null) {
            return null;
        }
        ArrayList<Integer> data = new ArrayList<>();
        data.add(point.x);
        data.add(point.y);
        return data;
    }

    public static Object myLocationConfToJson(final MyLocationConfiguration conf) {
        if(conf == null){
            return null;
        }
        // Builds the map with an anonymous HashMap subclass and an instance initializer. Its keys
        // match those read by updateMyLocationConf, but images and guide settings are not
        // exported.
        return new HashMap<String, Object>() {
            {
                put("locationMode", conf.getLocationMode().ordinal());
                put("showAccuracy", conf.isShowAccuracy());
                put("showDirection", conf.isEnableDirection());
                put("showGuideArc", conf.isShowGuideArc());
                put("showCompass",conf.isShowCompass());
                put("accStrokeColor",conf.getAccuracyCircleStrokeColor());
                put("accStrokeWidth",conf.getAccuracyCircleStrokeWidth());
                put("accFillColor",conf.getAccuracyCircleFillColor());
            }
        };
    }

    /**
     * Casting helpers: a wrong type throws ClassCastException, and null throws
     * NullPointerException when unboxed to a primitive.
     */
    public static boolean toBoolean(Object o) {
        return (Boolean) o;
    }

    public static double toDouble(Object o) {
        return ((Number) o).doubleValue();
    }

    public static float toFloat(Object o) {
        return ((Number) o).floatValue();
    }

    public static int toInt(Object o) {
        // intValue truncates toward zero, so -2.9 becomes -2.
        return ((Number) o).intValue();
    }

    public static long toLong(Object o) {
        return ((Number) o).longValue();
    }

    /**
     * Reference casts let null pass through unchanged, and callers such as JsonToCameraPosition
     * then fail on first use.
     */
    public static Map<?, ?> toMap(Object o) {
        return (Map<?, ?>) o;
    }

    public static String toString(Object o) {
        return (String) o;
    }

    public static List<?> toList(Object o) {
        return (List<?>) o;
    }
}
