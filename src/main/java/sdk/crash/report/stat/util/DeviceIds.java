package sdk.crash.report.stat.util;

import android.content.Context;
import android.content.Intent;

import app.qos.OaidFetcher;
import sdk.crash.report.SdkConfig;

import java.util.concurrent.TimeUnit;

/**
 * The advertising ids for the upload header.
 */
public final class DeviceIds {

    /** The OAID from the app's own QoS service, waited for a second; null when the app has no such service. */
    public static String getOaid(Context context) {
        Intent service = new Intent(SdkConfig.getQosServiceClass()).setPackage(context.getPackageName());
        if (context.getPackageManager().resolveService(service, 0) == null) {
            return null;
        }
        try {
            return new OaidFetcher(context).fetchOaid(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    /** The Google advertising id where Google Play services are on the device, else null. */
    public static String getGaid(Context context) {
        try {
            Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                    .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            return (String) info.getClass().getMethod("getId").invoke(info);
        } catch (Throwable e) {
            return null;
        }
    }
}
