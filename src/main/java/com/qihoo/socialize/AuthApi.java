package com.qihoo.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.socialize.handler.HandlerManager;
import com.qihoo.socialize.handler.SocializeAuthHandler;
import com.qihoo.socialize.tools.ProxyAuthListener;

/**
 * The app's registry of sign-in platforms: each name has its platform (credentials) and the class
 * of the handler that authorises with it. oauthVerify runs that handler; the running one gets the
 * page's activity results and is destroyed when the page finishes.
 */
public class AuthApi {
    private static AuthApi instance;
    private final HandlerManager handlers;
    private SocializeAuthHandler current;

    private AuthApi(Context context) {
        handlers = new HandlerManager(context);
    }

    public static synchronized AuthApi get(Context context) {
        if (instance == null) {
            instance = new AuthApi(context.getApplicationContext());
        }
        return instance;
    }

    public void registCustomAuthPlatform(String name, Platform platform, String handlerClass) {
        registCustomAuthPlatform(name, platform, handlerClass, true);
    }

    public void registCustomAuthPlatform(String name, Platform platform, String handlerClass, boolean createNow) {
        PlatformConfig.setPlatform(name, platform);
        handlers.registerHandler(name, handlerClass, createNow);
    }

    /**
     * The handler of a registered platform, created on first use; null for an unknown name.
     */
    public SocializeAuthHandler getHandler(String platform) {
        return handlers.getHandler(platform);
    }

    public void oauthVerify(Activity activity, String platform, AuthListener listener) {
        SocializeAuthHandler handler = getHandler(platform);
        if (handler == null) {
            listener.onError(platform, 3, new SocializeException(3004, -1, platform + " is not registered"));
            return;
        }
        current = handler;
        handler.authorize(activity, new ProxyAuthListener(this, listener));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (current != null) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void clearCurrentPlatform() {
        current = null;
    }

    /**
     * The page that asked for an authorisation is going away: its handler lets go of it.
     */
    public void finish() {
        if (current != null) {
            current.destroy();
            current = null;
        }
    }
}
