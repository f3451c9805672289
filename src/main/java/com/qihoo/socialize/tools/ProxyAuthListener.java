/*
 * Wraps another AuthListener so that each ending auth result first clears the current platform on
 * the AuthApi and is then passed on to the wrapped listener. Either argument may be null, and each
 * use checks for that.
 */
package com.qihoo.socialize.tools;

import com.qihoo.socialize.AuthApi;
import com.qihoo.socialize.AuthListener;
import com.qihoo.socialize.SocializeException;

import java.util.Map;

public class ProxyAuthListener implements AuthListener {

    /**
     * Set to null after the first onCancel, onComplete or onError, so any later callback of those
     * kinds forwards nothing.
     */
    private AuthListener mAuthListener;

    private AuthApi mAuthApi;

    public ProxyAuthListener(AuthApi authApi, AuthListener authListener) {
        this.mAuthApi = authApi;
        this.mAuthListener = authListener;
    }

    private void clearPlatformInfo() {
        if (mAuthApi != null) {
            mAuthApi.clearCurrentPlatform();
        }
    }

    /* (non-Javadoc)
     * @see com.qihoo.socialize.AuthListener#onCancel(java.lang.String, int)
     */
    @Override
    public void onCancel(String platform, int action) {
        // Clearing runs before forwarding, so the wrapped listener is called after
        // clearCurrentPlatform has already run.
        clearPlatformInfo();
        if (mAuthListener != null) {
            mAuthListener.onCancel(platform, action);
        }
        mAuthListener = null;
    }

    /* (non-Javadoc)
     * @see com.qihoo.socialize.AuthListener#onComplete(java.lang.String, int, java.util.Map)
     */
    @Override
    public void onComplete(String platform, int action, Map<String, String> maps) {
        clearPlatformInfo();
        if (mAuthListener != null) {
            mAuthListener.onComplete(platform, action, maps);
        }
        mAuthListener = null;
    }

    /* (non-Javadoc)
     * @see com.qihoo.socialize.AuthListener#onError(java.lang.String, int, com.qihoo.socialize.SocializeException)
     */
    @Override
    public void onError(String platform, int action, SocializeException e) {
        clearPlatformInfo();
        if (mAuthListener != null) {
            mAuthListener.onError(platform, action, e);
        }
        mAuthListener = null;
    }

    /* (non-Javadoc)
     * @see com.qihoo.socialize.AuthListener#onStop(java.lang.String)
     */
    @Override
    public void onStop(String mediaName) {
        // Unlike the three ending callbacks, this leaves the platform and the wrapped listener in
        // place.
        if (mAuthListener != null) {
            mAuthListener.onStop(mediaName);
        }
    }
}
