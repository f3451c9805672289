// Stand-in for Flutter's StandardMessageCodec: values cross the stand-in messenger as the codec would
// decode them (HashMap, ArrayList, Integer/Long, Double, Boolean, String, byte[]).
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
