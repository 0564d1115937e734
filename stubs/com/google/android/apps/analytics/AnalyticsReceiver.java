/*
 * Stand-in for the analytics SDK's install-referrer receiver, whose server can't be had here: it
 * keeps the referrer of an install-referrer broadcast in the app's shared preferences.
 */
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AnalyticsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) && referrer != null) {
            context.getSharedPreferences("analytics", Context.MODE_PRIVATE).edit().putString("referrer", referrer).commit();
        }
    }
}
