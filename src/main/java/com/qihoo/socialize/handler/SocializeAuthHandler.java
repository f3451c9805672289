package com.qihoo.socialize.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.socialize.AuthListener;
import com.qihoo.socialize.Platform;

/**
 * Base class for per-platform auth handlers. The context and platform are only available after
 * onCreate, so call it before authorize.
 */
public abstract class SocializeAuthHandler {
    protected Context mContext;
    protected Platform mPlatform;

    /**
     * 授权接口
     * @param activity 需要授权的Activity
     * @param mAuthListener 授权回调接口
     */
    public abstract void authorize(Activity activity, AuthListener mAuthListener);

    /**
     * 仅用于在授权页面需要处理{@link Activity#onActivityResult(int, int, Intent)}，
     * 无需处理的handler，则不用override
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){

    }

    /**
     * 创建
     * @param context context
     * @param platform 平台信息
     */
    public void onCreate(Context context, Platform platform){
        this.mContext = context;
        this.mPlatform = platform;
    }

    /**
     * 不同的授权平台需要实现
     * 一些资源清理释放，回调等的释放
     */
    public void destroy() {
        // Subclasses must override this. Calling destroy on a handler that doesn't override it
        // throws.
        throw new RuntimeException("You must implementation destroy method at your handler.");
    }
}
