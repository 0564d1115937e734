package net.melderix.sdr.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.android.Facebook;

/**
 * Holds the Facebook session for the engine's listener, which is told each time the session's
 * validity changes.
 */
public class FacebookConnector {
    private Facebook _facebook;
    private long _nativeListenerPointer;
    private boolean _sessionValid = false;

    public FacebookConnector(Activity activity, String appId, long nativeListenerPointer) {
        _facebook = new Facebook(appId);
        _nativeListenerPointer = nativeListenerPointer;
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        _facebook.authorizeCallback(requestCode, resultCode, data);
    }

    /**
     * Runs every frame on the GL thread.
     */
    public void update() {
        boolean valid = _facebook.isSessionValid();
        if (valid != _sessionValid) {
            _sessionValid = valid;
            sessionChanged(_nativeListenerPointer, valid);
        }
    }

    private native void sessionChanged(long nativeListenerPointer, boolean valid);
}
