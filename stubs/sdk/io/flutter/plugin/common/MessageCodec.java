// Stand-in for Flutter's MessageCodec: a marker here, values cross the stand-in messenger as objects.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
