package sdk.crash.report.device;

import android.content.Context;
import android.text.TextUtils;

import device.id.DeviceIds;

/**
 * Device ids by mask: bit n stands for the IdType of ordinal n (24 = MAC and M2).
 */
public final class DeviceInfo {

    /** The first id found among the masked types, in IdType order; "" when none is. */
    public static String getDeviceId(Context context, int mask) {
        for (DeviceIds.IdType type : DeviceIds.IdType.values()) {
            if ((mask >> type.ordinal() & 1) == 1) {
                String id = DeviceIds.getId(context, type);
                if (!TextUtils.isEmpty(id)) {
                    return id;
                }
            }
        }
        return "";
    }
}
