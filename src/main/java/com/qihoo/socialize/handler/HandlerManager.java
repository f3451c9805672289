/*
 * Creates and caches sign-in handlers per platform key, building each one by reflection from a
 * registered class name. registerHandler fills the platform-to-class map and can build an instance
 * at once. getHandler and initAllHandlers later build whatever that map names but the cache lacks.
 * Both maps are keyed by the same platform string, and only getHandler passes the context and
 * platform settings to a handler through onCreate.
 */
package com.qihoo.socialize.handler;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.socialize.Platform;
import com.qihoo.socialize.PlatformConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HandlerManager {
    private Context mContext;
    private Map<String, SocializeAuthHandler> mHandlers;
    private Map<String, String> mHandlerConfigs;

    /**
     * Needs a public no-argument constructor on the named class. Any failure, including a null
     * name or a class that is not a SocializeAuthHandler, is logged and yields null.
     */
    private SocializeAuthHandler createHandler(String name) {
        try {
            Class<?> cls = Class.forName(name);
            SocializeAuthHandler handler = (SocializeAuthHandler) cls.newInstance();
            return handler;
        } catch (Exception e) {
            Log.e("TAG", name + " not found");
            e.printStackTrace();
        }

        return null;
    }

    public HandlerManager(Context ctx) {
        mHandlers = new HashMap<String, SocializeAuthHandler>();
        mHandlerConfigs = new HashMap<String, String>();
        mContext = ctx;
    }

    public SocializeAuthHandler getHandler(String platform) {
        SocializeAuthHandler handler = mHandlers.get(platform);
        // The key check lets a cached null stop repeated reflection: once a lookup has failed,
        // later calls return null without retrying.
        if (handler == null && !mHandlers.keySet().contains(platform)) {
            String name = mHandlerConfigs.get(platform);
            handler = createHandler(name);
        }
        // onCreate runs on every call that yields a handler, including one already cached, with
        // the platform's current settings.
        if (null != handler) {
            Platform info = PlatformConfig.getPlatform(platform);
            handler.onCreate(mContext, info);
        }
        mHandlers.put(platform, handler);

        return handler;
    }

    /**
     * Builds handlers for registered platforms that have none cached yet, without calling
     * onCreate. That call happens when getHandler is later asked for them.
     */
    public void initAllHandlers() {
        Set<Map.Entry<String, String>> entrySet = mHandlerConfigs.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String s = entry.getKey();
            SocializeAuthHandler handler = null;
            handler = mHandlers.get(s);
            if (handler == null) {
                String name = entry.getValue();
                handler = createHandler(name);
            }

            mHandlers.put(s, handler);
        }
    }

    public void registerHandler(String platform, String handlerClass, boolean createNow) {
        if (TextUtils.isEmpty(handlerClass) || TextUtils.isEmpty(platform)) {
            return;
        }

        String config = mHandlerConfigs.get(platform);
        // Same class again: no change, unless createNow and no instance exists. A new class
        // without createNow drops any older cached instance.
        if (!handlerClass.equals(config)) {
            mHandlerConfigs.put(platform, handlerClass);
            mHandlers.remove(platform);
            if (createNow) {
                mHandlers.put(platform, createHandler(handlerClass));
            }
        } else if (createNow && mHandlers.get(platform) == null) {
            mHandlers.put(platform, createHandler(handlerClass));
        }

    }

}
