/*
 * Receives HMS token callbacks. A new non-empty token is sent to the push manager as a
 * "manufacturer_token" command, stored in shared preferences and sent again as a "key_on_token"
 * message model. The Bundle overload and onTokenError pass their calls on to the base service, and
 * onTokenError also logs the error.
 */
package com.beltavik;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;
import com.qihoo.qdas.QDasManager;

public class BeltaVikService extends HmsMessageService {

    private static final String TAG = "PushDemoLog";
    private final static String CODELABS_ACTION = "com.huawei.codelabpush.action";

    @Override
    public void onNewToken(String token) {
        try {
            // Null or empty tokens are ignored, so neither the stored token nor any listener is
            // changed.
            if (!TextUtils.isEmpty(token)) {
                PushMessageManager.getInstance().sendCommand(getApplicationContext(), "manufacturer_token", token);
                // The token is stored between the command and the message, so a failure in the
                // command send skips both later steps.
                SharePreferenceUtils.getInstance(getApplicationContext()).setManufacturerDeviceToken(token);
                PushMessageModel model = new PushMessageModel();
                model.messageSource = "huawei";
                model.messageType = "key_on_token";
                model.token = token;
                PushMessageManager.getInstance().sendMessage(getApplicationContext(), model);
            }
        } catch (Throwable t) {
            QDasManager.onError(getApplicationContext(), t, "error_huawei");
        }
    }

    @Override
    public void onNewToken(String token, Bundle bundle) {
        super.onNewToken(token, bundle);
    }

    @Override
    public void onTokenError(Exception e) {
        Log.e("huawei", "onTokenError:" + e);
        super.onTokenError(e);
    }
}
