/*
 * Stand-in for the push service's stored preferences: the push id lives in the installation's
 * shared preferences, so it survives a restart; it is null until push is enabled.
 */
package com.urbanairship.push;

import android.content.SharedPreferences;

import java.util.UUID;

public class PushPreferences {
    private static final String PUSH_ID = "pushId";
    private final SharedPreferences preferences;

    PushPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    void assignPushId() {
        if (getPushId() == null) {
            preferences.edit().putString(PUSH_ID, UUID.randomUUID().toString()).commit();
        }
    }

    public String getPushId() {
        return preferences.getString(PUSH_ID, null);
    }
}
