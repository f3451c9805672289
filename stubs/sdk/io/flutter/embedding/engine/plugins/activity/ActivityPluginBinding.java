// Stand-in for Flutter's ActivityPluginBinding: the host Activity hands its results to the listeners.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Unlike Flutter's ActivityPluginBinding, an interface, this class holds only activity-result
 * listeners, with no permission, new-intent or lifecycle hooks.
 */
public class ActivityPluginBinding {
    private final Activity activity;
    private final List<PluginRegistry.ActivityResultListener> resultListeners = new CopyOnWriteArrayList<>();

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
        resultListeners.add(listener);
    }

    public void removeActivityResultListener(PluginRegistry.ActivityResultListener listener) {
        resultListeners.remove(listener);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        for (PluginRegistry.ActivityResultListener listener : resultListeners) {
            handled |= listener.onActivityResult(requestCode, resultCode, data);
        }
        return handled;
    }
}
