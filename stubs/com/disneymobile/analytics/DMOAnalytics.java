/*
 * Stand-in for the analytics client, short of its server, which can't be had here: events are
 * queued while the service runs and tracking is not restricted; a flush, while network use is
 * allowed, writes each queued event as one log line instead of sending it, and empties the queue.
 */
package com.disneymobile.analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DMOAnalytics {
    private static DMOAnalytics sharedManager = null;
    private final List<String> queue = new ArrayList<String>();
    private boolean running = false;
    private boolean canUseNetwork = true;
    private boolean restrictedTracking = false;

    public DMOAnalytics(Context context, String appKey, String appSecret) {
        sharedManager = this;
    }

    public static DMOAnalytics sharedAnalyticsManager() {
        if (sharedManager == null) {
            throw new IllegalStateException("No DMOAnalytics has been created");
        }
        return sharedManager;
    }

    public void startAutoEventService() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public void logAnalyticsEvent(String name) {
        queue(name);
    }

    public void logAnalyticsEventWithContext(String name, JSONObject context) {
        queue(name + " " + context);
    }

    private void queue(String event) {
        if (running && !restrictedTracking) {
            queue.add(event);
        }
    }

    public boolean getCanUseNetwork() {
        return canUseNetwork;
    }

    public void setCanUseNetwork(boolean canUseNetwork) {
        this.canUseNetwork = canUseNetwork;
    }

    public void setRestrictedTracking(boolean restrictedTracking) {
        this.restrictedTracking = restrictedTracking;
    }

    public void flushAnalyticsQueue() {
        if (canUseNetwork) {
            for (String event : queue) {
                Log.i("DMOAnalytics", event);
            }
            queue.clear();
        }
    }
}
