/*
 * Stand-in for the Tapjoy offer-wall service, an ad service that can't be had here: it keeps the
 * app id and the user, and showOffers shows no offers.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {
    private static TapjoyConnect instance = null;
    private final String appId;
    private String userId = null;

    private TapjoyConnect(String appId) {
        this.appId = appId;
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        instance = new TapjoyConnect(appId);
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void setUserID(String userId) {
        this.userId = userId;
    }

    public void showOffers() {
        Log.i("TapjoyConnect", "showOffers: no offers for user " + userId + " of app " + appId);
    }
}
