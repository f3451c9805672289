/*
 * Receives push events: dispatched pending messages, readiness, incoming messages and status
 * strings.
 */
package com.qihoo.c.push;

import com.qihoo.pushsdk.message.PushMessage;

public interface PushCallback {

    void onDispatched(PendingMessage message);

    void onReady();

    void onMessage(PushMessage message);

    void onStatus(String status);
}
