/*
 * Static helpers for the referral store: one launches DMNReferralStoreActivity from the given
 * activity, and the other reports an impression of the store's main button as an ad_action event.
 * Logging goes through DMOAnalyticsEngine, which drops the event unless it was initialized first.
 */
package net.melderix.rs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mobilenetwork.referralstore.DMNReferralStoreActivity;

import java.util.Locale;

import net.melderix.sdr.anl.DMOAnalyticsEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralStoreProxy {
    // this method is necessary to show referral store
    public static void showReferralStore(Activity activity) {
        Bundle mBundle = new Bundle();

        Intent intent = new Intent(activity, DMNReferralStoreActivity.class);
        intent.putExtras(mBundle);
        activity.startActivity(intent);        
    }
    
    // this method is necessary to log referral store
    public static void logReferralStore(String playerID) {
        JSONObject obj = new JSONObject();
        
        try {
            // A null playerID leaves player_id out, since JSONObject.put removes a key whose value
            // is null.
            obj.put("player_id", playerID);
            obj.put("creative", "Main_Button");
            obj.put("placement", "More_Disney");
            obj.put("type", "Impression");
            // Default locale as a string, e.g. en_US.
            obj.put("locale", Locale.getDefault().toString());
            DMOAnalyticsEngine.logEvent("ad_action", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
