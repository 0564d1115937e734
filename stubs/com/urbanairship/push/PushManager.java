/*
 * Stand-in for the push service's push manager, whose server can't be had here: it gives this
 * installation a push id when push is enabled. It sends no pushes itself, so the receiver class
 * it is handed goes unused (the manifest registers the receiver); its constants name the
 * broadcasts and extras that a push receiver reads.
 */
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.urbanairship.UAirship;

public class PushManager {
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
    public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_APID = "com.urbanairship.push.APID";
    public static final String EXTRA_REGISTRATION_ERROR = "com.urbanairship.push.REGISTRATION_ERROR";

    private final PushPreferences preferences;

    public PushManager(Context context) {
        preferences = new PushPreferences(context.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE));
    }

    public static PushManager shared() {
        return UAirship.pushManager();
    }

    public static void enablePush() {
        shared().preferences.assignPushId();
    }

    public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
    }

    public PushPreferences getPreferences() {
        return preferences;
    }
}
