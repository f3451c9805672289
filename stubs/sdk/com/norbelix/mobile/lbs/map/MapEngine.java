// Stand-in for the native map engine (libqhappmap), a renderer that cannot run here. It draws
// nothing: it keeps each map's camera (target, zoom, rotation, overlook), view size and settings,
// projects between positions and screen points with Web Mercator (256 px tiles) at that size, keeps
// the overlays under unique positive ids, answers bounds and distances, and reports touches back to
// the MapCtrl: click, double click, long press, drag, camera changes, and clicks on markers.
package com.norbelix.mobile.lbs.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.SystemClock;

import com.norbelix.mobile.lbs.map.MapCtrl.OnCameraChangeListener;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class MapEngine {
    private static final int TOUCH_SLOP = 10;
    private static final long LONG_PRESS_MS = 500;
    private static final long DOUBLE_TAP_MS = 300;
    private static final Map<Long, MapEngine> maps = new ConcurrentHashMap<>();
    private static long lastHandle;
    private static int lastOverlayId;

    /** One overlay: its points (longitude, latitude pairs) and, for a marker, the box it answers taps in. */
    private static final class Item {
        boolean visible;
        int z;
        double[] points;
        boolean marker;
        float anchorX;
        float anchorY;
        int width;
        int height;
    }

    private final MapCtrl ctrl;
    private final Map<Integer, Item> items = new HashMap<>();
    private final Map<String, Object> settings = new HashMap<>();
    private double lng;
    private double lat;
    private float zoom;
    private float rotate;
    private float overlook = MapCtrl.Pitch2D;
    private float minZoom = MapCtrl.MinScaleLevel;
    private float maxZoom = MapCtrl.MaxScaleLevel;
    private int width;
    private int height;
    private int lastX;
    private int lastY;
    private boolean dragged;
    private long downTime;
    private long lastTapTime;
    private int lastTapX;
    private int lastTapY;

    private MapEngine(MapCtrl ctrl) {
        this.ctrl = ctrl;
    }

    static synchronized long create(MapCtrl ctrl, double lng, double lat, float zoom, String type, String style) {
        MapEngine map = new MapEngine(ctrl);
        map.lng = lng;
        map.lat = lat;
        map.zoom = zoom;
        map.set("type", type).set("style", style);
        maps.put(++lastHandle, map);
        return lastHandle;
    }

    /** The map of a handle; a released or unknown handle gets a detached one. */
    static MapEngine of(long handle) {
        return maps.getOrDefault(handle, new MapEngine(null));
    }

    static void release(long handle) {
        maps.remove(handle);
    }

    /** Frames, GL contexts, snapshots, fades, caches, road signs, event styles: nothing is drawn, 0 answered. */
    static int render(long handle) {
        return 0;
    }

    /** No map style is drawn, so there is no style image. */
    static byte[] styleImage(long handle) {
        return null;
    }

    /** Great-circle distance in meters. */
    static double distance(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(a));
    }

    MapEngine set(String name, Object value) {
        settings.put(name, value);
        return this;
    }

    Object setting(String name) {
        return settings.get(name);
    }

    void setViewport(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // ---- projection ----

    /** Web Mercator pixels of a position in a world of the given size, x east and y south. */
    private static double[] world(double lng, double lat, double size) {
        double sin = Math.sin(Math.toRadians(lat));
        return new double[] {(lng + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    private double size() {
        return 256 * Math.pow(2, zoom);
    }

    private LatLng position(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size())))), x / size() * 360 - 180);
    }

    void toScreen(double lng, double lat, Point point) {
        double[] p = world(lng, lat, size()), c = world(this.lng, this.lat, size());
        double dx = p[0] - c[0], dy = p[1] - c[1], r = Math.toRadians(rotate);
        point.set((int) Math.round(width / 2.0 + dx * Math.cos(r) - dy * Math.sin(r)),
                (int) Math.round(height / 2.0 + dx * Math.sin(r) + dy * Math.cos(r)));
    }

    LatLng toWorld(double x, double y) {
        double[] c = world(lng, lat, size());
        double dx = x - width / 2.0, dy = y - height / 2.0, r = Math.toRadians(rotate);
        return position(c[0] + dx * Math.cos(r) + dy * Math.sin(r), c[1] - dx * Math.sin(r) + dy * Math.cos(r));
    }

    /** Writes the map coordinates (world pixels, y north) of the position at [0], [1] to [2], [3]. */
    void toMap(double[] lngLat) {
        double[] p = world(lngLat[0], lngLat[1], size());
        lngLat[2] = p[0];
        lngLat[3] = size() - p[1];
    }

    boolean onScreen(double lng, double lat) {
        Point p = new Point();
        toScreen(lng, lat, p);
        return p.x >= 0 && p.x <= width && p.y >= 0 && p.y <= height;
    }

    // ---- camera ----

    void fill(CameraPosition position) {
        position.targetLat = lat;
        position.targetLng = lng;
        position.zoom = position.targetZoom = zoom;
        position.rotate = position.targetRotate = rotate;
        position.overlook = overlook;
    }

    private void changed(int action) {
        if (ctrl != null) {
            ctrl.onCameraChanged();
            ctrl.onCameraChangeFinish(action);
        }
    }

    private float clamp(double zoom) {
        return (float) Math.max(minZoom, Math.min(maxZoom, Double.isNaN(zoom) ? this.zoom : zoom));
    }

    /** Moves the camera so that the position shows at screen point (x, y). */
    private void place(LatLng position, double x, double y) {
        double[] p = world(position.longitude, position.latitude, size());
        double dx = x - width / 2.0, dy = y - height / 2.0, r = Math.toRadians(rotate);
        LatLng center = position(p[0] - dx * Math.cos(r) - dy * Math.sin(r), p[1] + dx * Math.sin(r) - dy * Math.cos(r));
        lng = center.longitude;
        lat = center.latitude;
    }

    /** level: the zoom to end at (MapBridge's animated bound moves pass the fitted zoom), -1 keeps it. */
    void moveTo(double lng, double lat, int level, int anchorX, int anchorY) {
        if (level != -1) {
            zoom = clamp(level);
        }
        if (anchorX >= 0 && anchorY >= 0) {
            place(new LatLng(lat, lng), anchorX, anchorY);
        } else {
            this.lng = lng;
            this.lat = lat;
        }
        changed(OnCameraChangeListener.QACTION_MAP_ANY_LOCATETO);
    }

    void offset(int dx, int dy) {
        place(toWorld(width / 2.0 + dx, height / 2.0 + dy), width / 2.0, height / 2.0);
        changed(OnCameraChangeListener.QACTION_MAP_ANY_LOCATETO);
    }

    void scaleTo(float zoom) {
        this.zoom = clamp(zoom);
        changed(OnCameraChangeListener.QACTION_MAP_GRADETO);
    }

    void zoomBy(int levels) {
        scaleTo(zoom + levels);
    }

    /** Turns the map to degrees; with a screen point (x, y >= 0) the map turns about it. */
    void rotateTo(float degrees, int x, int y) {
        LatLng pivot = toWorld(x, y);
        rotate = degrees;
        if (x >= 0 && y >= 0) {
            place(pivot, x, y);
        }
        changed(OnCameraChangeListener.QACTION_MAP_ROTATETO);
    }

    void pitchTo(float pitch) {
        overlook = pitch;
        changed(OnCameraChangeListener.QACTION_MAP_PITCHTO);
    }

    void limit(int min, int max) {
        minZoom = min;
        maxZoom = max;
        zoom = clamp(zoom);
    }

    /** The zoom at which the rectangle, turned with the map, fills the view less the padding. */
    float boundZoom(double lng1, double lat1, double lng2, double lat2, int left, int right, int top, int bottom) {
        double[] a = world(lng1, lat1, 256), b = world(lng2, lat2, 256);
        double dx = Math.abs(a[0] - b[0]), dy = Math.abs(a[1] - b[1]);
        double cos = Math.abs(Math.cos(Math.toRadians(rotate))), sin = Math.abs(Math.sin(Math.toRadians(rotate)));
        double scale = Math.min((width - left - right) / (dx * cos + dy * sin), (height - top - bottom) / (dx * sin + dy * cos));
        return clamp(Math.log(scale) / Math.log(2));
    }

    void fit(double lng1, double lat1, double lng2, double lat2, int left, int right, int top, int bottom) {
        zoom = boundZoom(lng1, lat1, lng2, lat2, left, right, top, bottom);
        double[] a = world(lng1, lat1, size()), b = world(lng2, lat2, size());
        place(position((a[0] + b[0]) / 2, (a[1] + b[1]) / 2), left + (width - left - right) / 2.0,
                top + (height - top - bottom) / 2.0);
        changed(OnCameraChangeListener.QACTION_MAP_BOUNDTO);
    }

    // ---- overlays ----

    /** Adds the overlay (id 0 or unknown: a new id) or updates it; answers its id. */
    int keep(int id, boolean visible, int z, double... points) {
        Item item = items.get(id);
        if (item == null) {
            item = new Item();
            id = ++lastOverlayId;
            items.put(id, item);
        }
        item.visible = visible;
        item.z = z;
        item.points = points;
        return id;
    }

    int keep(int id, boolean visible, int z, float[] lngLat) {
        double[] points = new double[lngLat.length];
        for (int i = 0; i < points.length; i++) {
            points[i] = lngLat[i];
        }
        return keep(id, visible, z, points);
    }

    /** A marker answers taps in its icon's box, at least touchSize square, placed by its anchor. */
    int marker(int id, boolean visible, int z, double lng, double lat, float anchorX, float anchorY, int touchSize,
            Bitmap icon) {
        id = keep(id, visible, z, lng, lat);
        Item item = items.get(id);
        item.marker = true;
        item.anchorX = anchorX;
        item.anchorY = anchorY;
        item.width = Math.max(touchSize, icon == null ? 0 : icon.getWidth());
        item.height = Math.max(touchSize, icon == null ? 0 : icon.getHeight());
        return id;
    }

    /** A style or image change of a kept overlay: answers its id, 0 when unknown. */
    int style(int id) {
        return items.containsKey(id) ? id : 0;
    }

    int move(int id, double lng, double lat) {
        Item item = items.get(id);
        if (item == null) {
            return 0;
        }
        item.points = new double[] {lng, lat};
        return id;
    }

    /** Moves a marker at once, so its animation has finished. */
    void animateTo(int id, double lng, double lat) {
        if (move(id, lng, lat) != 0) {
            ctrl.onOverlayActionFinished(id);
        }
    }

    boolean remove(int id) {
        return items.remove(id) != null;
    }

    /** True when every id is known. */
    boolean show(int[] ids, boolean visible) {
        boolean all = true;
        for (int id : ids) {
            Item item = items.get(id);
            all &= item != null;
            if (item != null) {
                item.visible = visible;
            }
        }
        return all;
    }

    LatLngBounds bound(int id) {
        Item item = items.get(id);
        if (item == null || item.points.length < 2) {
            return null;
        }
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (int i = 0; i + 1 < item.points.length; i += 2) {
            bounds.include(new LatLng(item.points[i + 1], item.points[i]));
        }
        return bounds.build();
    }

    // ---- touches ----

    /** phase: 0 down, 1 move, 2 up or cancel. Only the first pointer is followed, to the pixel (the views add 0.5). */
    void touch(int count, float[] xs, float[] ys, int phase) {
        int x = (int) xs[0], y = (int) ys[0];
        long now = SystemClock.uptimeMillis();
        if (phase == 0 && count == 1) {
            downTime = now;
            lastX = x;
            lastY = y;
            dragged = false;
        } else if (phase == 1 && count == 1 && (dragged || Math.hypot(x - lastX, y - lastY) > TOUCH_SLOP)) {
            dragged = true;
            if (!Boolean.FALSE.equals(setting("scrollGestures"))) {
                place(toWorld(width / 2.0 + lastX - x, height / 2.0 + lastY - y), width / 2.0, height / 2.0);
                ctrl.onMapMove();
                ctrl.onCameraChanged();
            }
            lastX = x;
            lastY = y;
        } else if (phase == 2 && count == 1 && dragged) {
            ctrl.onCameraChangeFinish(OnCameraChangeListener.QACTION_MAP_DRAG_UP);
        } else if (phase == 2 && count == 1) {
            tap(x, y, now);
        }
    }

    private void tap(int x, int y, long now) {
        LatLng at = toWorld(x, y);
        int[] markers = items.entrySet().stream().filter(e -> e.getValue().marker && e.getValue().visible && covers(e.getValue(), x, y))
                .sorted((a, b) -> b.getValue().z - a.getValue().z).mapToInt(Map.Entry::getKey).toArray();
        if (now - downTime >= LONG_PRESS_MS) {
            ctrl.onMapLongPressed(x, y, at.longitude, at.latitude);
        } else if (markers.length > 0) {
            ctrl.onOverlayClick(markers);
        } else if (now - lastTapTime < DOUBLE_TAP_MS && Math.hypot(x - lastTapX, y - lastTapY) < TOUCH_SLOP) {
            ctrl.onMapDoubleClick(x, y, at.longitude, at.latitude);
            if (!Boolean.FALSE.equals(setting("zoomGestures"))) {
                zoom = clamp(zoom + 1);
                place(at, x, y);
                changed(OnCameraChangeListener.QACTION_MAP_GESTURE_DOUBLE);
            }
        } else {
            ctrl.onMapClick(x, y, at.longitude, at.latitude);
        }
        lastTapTime = now;
        lastTapX = x;
        lastTapY = y;
    }

    private boolean covers(Item item, int x, int y) {
        Point p = new Point();
        toScreen(item.points[0], item.points[1], p);
        float left = p.x - item.anchorX * item.width, top = p.y - item.anchorY * item.height;
        return x >= left && x <= left + item.width && y >= top && y <= top + item.height;
    }
}
