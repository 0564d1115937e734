/*
 * Wraps the Tapjoy SDK in static calls: requestConnect connects and marks the wrapper ready, while
 * setUserID and showOffers log an error and do nothing until then, otherwise posting their SDK
 * calls to the activity's UI thread.
 */
package net.melderix.sdr.tapjoy;

import android.app.Activity;
import android.util.Log;

import com.tapjoy.TapjoyConnect;

import net.melderix.sdr.app.SdrActivity;

public class TapjoyConnector
{
	private static final String TAG = "=-=-=-=-=-=-=-= TapjoyConnector";
	private static boolean _initialized = false;
	
	public static void requestConnect(final Activity activity, final String appId, final String appSecret) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TapjoyConnect.requestTapjoyConnect(activity, appId, appSecret);
				// Set inside the UI-thread runnable, so a setUserID or showOffers call made before
				// this runnable runs is only logged, not queued.
				TapjoyConnector._initialized = true;
				TapjoyConnect.getTapjoyConnectInstance();
			}
		});
	}
	
	public static void setUserID(final Activity activity, final String userId) {

		if (!_initialized) {
			Log.e(TAG, "RequestConnect must be called before any other call.");
		}
		else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() { 
					TapjoyConnect.getTapjoyConnectInstance().setUserID(userId);
				}
			});
		}
	}
	
	public static void showOffers(final Activity activity) {

		if (!_initialized) {
			Log.e(TAG, "RequestConnect must be called before any other call.");
		}
		else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Notifies SdrActivity before the offer wall is shown.
					SdrActivity.onTJOfferWall();
					TapjoyConnect.getTapjoyConnectInstance().showOffers();
				}
			});
		}
	}
}
