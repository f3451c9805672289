/*
 * Creates one QihuLbsBaseMapView for each platform view the Flutter side asks for, handing each
 * the shared messenger, its view id and its creation parameters.
 */
package com.norbelix.mobile.lbs.flutter.basemap;

import android.content.Context;

import com.norbelix.mobile.lbs.flutter.basemap.view.QihuLbsBaseMapView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class QihuLbsMapViewFactory extends PlatformViewFactory {
    private final BinaryMessenger messenger;

    public QihuLbsMapViewFactory(BinaryMessenger messenger) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
    }

    @Override
    public PlatformView create(Context context, int id, Object o) {
        // Creation arguments are decoded by StandardMessageCodec and are expected to be a
        // string-keyed map; the cast is unchecked.
        Map<String,Object> params = (Map<String , Object>)o;
        return new QihuLbsBaseMapView(context, this.messenger, id, params);
    }
}
