/*
 * Stand-in for the push service's entry point, which can't be had here: takeOff creates the
 * shared PushManager for the application, which refuses to be used before takeOff.
 */
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {
    private static PushManager pushManager = null;

    public static void takeOff(Application application, AirshipConfigOptions options) {
        pushManager = new PushManager(application);
    }

    public static PushManager pushManager() {
        if (pushManager == null) {
            throw new IllegalStateException("UAirship.takeOff must be called first");
        }
        return pushManager;
    }
}
