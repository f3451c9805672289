/*
 * Contract for supplying a device identifier, generally or for an app key.
 */
package sdk.crash.report;

import android.content.Context;

public interface DeviceIdProvider {
    String getId(Context ctx) throws Exception;
    String getIdFor(Context ctx, String appKey) throws Exception;
}
