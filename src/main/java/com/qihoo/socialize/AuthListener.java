package com.qihoo.socialize;

import java.util.Map;

/**
 * The outcome of an authorisation with a platform; action tells what was asked for.
 */
public interface AuthListener {
    void onComplete(String platform, int action, Map<String, String> data);

    void onError(String platform, int action, SocializeException e);

    void onCancel(String platform, int action);

    void onStop(String platform);
}
