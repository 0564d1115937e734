package net.melderix.sdr.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.push.PushManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import net.melderix.sdr.app.SdrActivity;
import net.melderix.sdr.app.SdrPushNotification;

/**
 * Takes the push service's broadcasts: a received or opened push goes to SdrPushNotification with
 * its alert as the message and its other extras as a JSON payload; a finished registration hands
 * on its push id, a failed one its error.
 */
public class IntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (PushManager.ACTION_PUSH_RECEIVED.equals(action) || PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
            Map<String, String> payload = new HashMap<String, String>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    if (!key.equals(PushManager.EXTRA_ALERT)) {
                        payload.put(key, String.valueOf(extras.get(key)));
                    }
                }
            }
            SdrPushNotification.getInstance().setPush(intent.getStringExtra(PushManager.EXTRA_ALERT),
                    new JSONObject(payload).toString(), SdrActivity.getRunState());
        } else if (PushManager.ACTION_REGISTRATION_FINISHED.equals(action)) {
            String error = intent.getStringExtra(PushManager.EXTRA_REGISTRATION_ERROR);
            if (error != null) {
                SdrPushNotification.getInstance().setErrorMessage(error);
            } else {
                SdrPushNotification.getInstance().setDeviceToken(intent.getStringExtra(PushManager.EXTRA_APID));
            }
        }
    }
}
