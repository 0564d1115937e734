/*
 * Stand-in for the Facebook SDK's session, a sign-in service that can't be had here: a session
 * becomes valid only from an OK activity result that carries an access token, which only a
 * test's own call supplies.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;

public class Facebook {
    private String accessToken = null;

    public Facebook(String appId) {
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
            accessToken = data.getStringExtra("access_token");
        }
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }
}
