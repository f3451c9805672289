// Stand-in for Flutter's v1 plugin registry types (the engine is not served by any registry).
package io.flutter.plugin.common;

import android.content.Context;
import android.content.Intent;

import io.flutter.plugin.platform.PlatformViewRegistry;

public interface PluginRegistry {
    interface Registrar {
        Context context();

        BinaryMessenger messenger();

        PlatformViewRegistry platformViewRegistry();
    }

    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
