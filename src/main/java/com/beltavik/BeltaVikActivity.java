/*
 * Handles a tap on a system notification by reading the KEY_JSON intent extra, building a
 * "key_notification_clicked" message model, verifying it and sending it to the push message
 * manager. onCreate runs getDataFromNotification and then openNotificationLaterAction in order, so
 * the follow-up action runs only after the model has passed verification and been dispatched. The
 * activity then finishes, so it never shows a screen of its own. Any Throwable along the way is
 * reported to QDasManager under "error_huawei" and stops the rest of the processing.
 */
package com.beltavik;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.safe.PushMessageVerify;
import com.qihoo.pushsdk.utils.JsonUtil;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.NotificationUtil;
import com.qihoo.qdas.QDasManager;

import org.json.JSONObject;

public class BeltaVikActivity extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Processing is synchronous, so the message is fully handled before finish() closes the
        // activity, whatever the outcome.
        getDataFromNotification();
        finish();
    }

    private void getDataFromNotification() {
        try {
            if (getIntent() == null) {
                return;
            }
            // A missing extra, or a null or empty string, ends processing before anything is
            // parsed or sent.
            String json = getIntent().getStringExtra("KEY_JSON");
            LogUtils.i(LogUtils.TAG, "click_system json=" + json);
            if (TextUtils.isEmpty(json)) {
                return;
            }
            // If parsing throws or yields null, the optString calls below fail and the outer catch
            // reports the error, so no message is sent.
            JSONObject feedback = JsonUtil.dealKeyJson(json);
            PushMessageModel model = new PushMessageModel();
            model.messageSource = "huawei";
            model.messageType = "key_notification_clicked";
            // passThrough 0 and this messageType mark the model as a click on a displayed
            // notification rather than a pass-through payload.
            model.passThrough = 0;
            model.messageId = feedback.optString("message_id");
            model.title = feedback.optString("title");
            model.description = feedback.optString("description");
            model.jumpData = feedback.optString("jump_data");
            try {
                // When this returns false, laterAction and jumpTo keep the values the model was
                // constructed with, and any effect value outside 1 to 3 does the same.
                if (PushClientConfig.isSupportNewQs()) {
                    // 1: open app, 2: open activity by intent uri, 3: open web page
                    String effect = feedback.optString("hms_notify_effect");
                    if (TextUtils.equals(effect, "1")) {
                        model.laterAction = 1;
                    } else if (TextUtils.equals(effect, "2")) {
                        model.laterAction = 2;
                    } else if (TextUtils.equals(effect, "3")) {
                        model.laterAction = 3;
                    }
                    // Example: effect "2" sets laterAction 2, so jumpTo takes the hms_intent_uri
                    // value, and effect "3" takes hms_web_uri instead.
                    if (model.laterAction == 2) {
                        model.jumpTo = feedback.optString("hms_intent_uri");
                    } else if (model.laterAction == 3) {
                        model.jumpTo = feedback.optString("hms_web_uri");
                    }
                }
            } catch (Throwable e) {
                // Catching here means a failure while reading the effect still lets verification
                // and dispatch go ahead.
                QDasManager.onError(this, e, "error_huawei");
            }
            // Verification runs only after every field, including laterAction and jumpTo, has been
            // set, so all of them are part of the model being checked.
            boolean verifyResult = PushMessageVerify.hmsMessageVerify(model);
            LogUtils.i(LogUtils.TAG, "click_system 华为 验签=" + verifyResult);
            if (!verifyResult) {
                return;
            }
            // jumpData is rewritten only after verification, so the check always sees the raw
            // value from the JSON.
            model.jumpData = PushMessageVerify.getManufacturerStringResult(model.jumpData);
            PushMessageManager.getInstance().sendMessage(getApplicationContext(), model);
            // The effect is read again from the JSON; effects 2 and 3 must also match the verified
            // model.laterAction, so only effect 1 runs when isSupportNewQs() is false.
            openNotificationLaterAction(feedback, model);
        } catch (Throwable e) {
            QDasManager.onError(this, e, "error_huawei");
        }
    }

    /**
     * Opens the app, an activity or a web page according to the effect; a null JSON or model, or
     * an empty jumpTo for effects 2 and 3, does nothing.
     */
    private void openNotificationLaterAction(JSONObject message, PushMessageModel model) {
        if (message == null || model == null) {
            return;
        }
        String effect = message.optString("hms_notify_effect");
        if (TextUtils.equals(effect, "1")) {
            NotificationUtil.openApp(getApplicationContext(), model);
        } else if (TextUtils.equals(effect, "2") && model.laterAction == 2) {
            String uri = model.jumpTo;
            if (TextUtils.isEmpty(uri)) {
                return;
            }
            // Example: a uri of "com.example/.Main" becomes
            // "intent:#Intent;component=com.example/.Main;end".
            model.jumpTo = "intent:#Intent;component=" + uri + ";end";
            NotificationUtil.openAppActivityWithUri(getApplicationContext(), model);
        } else if (TextUtils.equals(effect, "3") && model.laterAction == 3) {
            String jumpTo = model.jumpTo;
            if (TextUtils.isEmpty(jumpTo)) {
                return;
            }
            NotificationUtil.openSystemWeb(getApplicationContext(), model);
        }
    }
}
