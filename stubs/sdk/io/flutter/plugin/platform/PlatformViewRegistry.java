// Stand-in for Flutter's PlatformViewRegistry (the engine is not served by any registry).
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
