/*
 * Broadcast receiver that logs each incoming intent, then passes it unchanged, with the same
 * context, to every receiver in its list; the constructor fills that list with the analytics
 * library's AnalyticsReceiver.
 */
package net.melderix.sdr.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.apps.analytics.AnalyticsReceiver;

import java.util.ArrayList;

public class SdrInstallRefererReceiver extends BroadcastReceiver {
	
	ArrayList<BroadcastReceiver> _receivers = new ArrayList<BroadcastReceiver>();
	
	public SdrInstallRefererReceiver()
	{
		_receivers.add(new AnalyticsReceiver());
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("SDR",	"SdrInstallRefererReceiver: received intend: " + intent.toString());
		Log.d("SDR",	"Intent action: " + intent.getAction());
		Log.d("SDR",	"Intent data: " + intent.getDataString());
		// Delegates run in list order, on this receiver's thread.
		for (BroadcastReceiver r : _receivers)
		{
			r.onReceive(context, intent);
		}

	}
	
}
