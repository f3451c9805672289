// Stand-in for the Flutter engine's messenger: channels register their handlers here and send their
// calls to the Dart side through it; no byte encoding, the values pass as the standard codec gives them.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, String method, Object arguments, MethodChannel.Result callback);
}
