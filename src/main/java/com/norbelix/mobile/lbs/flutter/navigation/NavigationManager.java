/*
 * Keeps one NavigationController per view id in a static map; controllers are created and
 * destroyed on request from the plugin channel. init must run before createNavigation, because
 * each controller builds its channel from the stored binaryMessenger.
 */
package com.norbelix.mobile.lbs.flutter.navigation;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;

class NavigationManager {
    static Context context;
    static Map<Integer, NavigationController> controllerMap = new HashMap<>();
    static BinaryMessenger binaryMessenger;

    public static void createNavigation(int id) {
        NavigationController controller = new NavigationController(id, binaryMessenger);
        // A second create with the same id replaces the map entry without destroying the earlier
        // controller.
        controllerMap.put(id, controller);
    }

    /**
     * Unknown ids are ignored; a known controller is released before its entry is removed.
     */
    public static void destroyNavigation(int id) {
        if (controllerMap.containsKey(id)) {
            NavigationController controller = controllerMap.get(id);
            controller.destroy();
            controllerMap.remove(id);
        }
    }

    public static void init(Context context, BinaryMessenger binaryMessenger) {
        NavigationManager.context = context;
        NavigationManager.binaryMessenger = binaryMessenger;
    }

    private NavigationManager() {
        throw new IllegalStateException("Utility class");
    }
}
