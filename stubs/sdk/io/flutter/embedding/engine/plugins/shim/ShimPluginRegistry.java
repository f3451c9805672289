// Stand-in for Flutter's ShimPluginRegistry: gives v1 plugins a Registrar on a v2 engine.
package io.flutter.embedding.engine.plugins.shim;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

/**
 * A repeated key gets a fresh Registrar here, where Flutter's registry throws
 * IllegalStateException; this Registrar has no activity access.
 */
public class ShimPluginRegistry {
    private final FlutterEngine flutterEngine;

    public ShimPluginRegistry(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
    }

    public boolean hasPlugin(String pluginKey) {
        return flutterEngine.getShimPluginKeys().contains(pluginKey);
    }

    public PluginRegistry.Registrar registrarFor(String pluginKey) {
        flutterEngine.getShimPluginKeys().add(pluginKey);
        return new PluginRegistry.Registrar() {
            @Override
            public Context context() {
                return flutterEngine.getApplicationContext();
            }

            @Override
            public BinaryMessenger messenger() {
                return flutterEngine.getDartExecutor();
            }

            @Override
            public PlatformViewRegistry platformViewRegistry() {
                return flutterEngine.getPlatformViewRegistry();
            }
        };
    }
}
