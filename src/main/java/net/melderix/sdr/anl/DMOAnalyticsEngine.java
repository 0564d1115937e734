/*
 * Static wrapper around the DMOAnalytics manager. initialize stores the activity and credentials
 * and starts the auto event service; later calls go through getAnalyticsInstance, which returns
 * null until then. Methods that check _activity do nothing, or return false, before initialize
 * runs. Events are handed to the UI thread, where a JSON context is parsed, stripped of some keys
 * and logged.
 */
package net.melderix.sdr.anl;

import android.app.Activity;
import android.util.Log;

import com.disneymobile.analytics.DMOAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class DMOAnalyticsEngine {
	private static String appKey;
	private static String appSecret;
	private static Activity _activity = null;

	
	/**
	 * Prefers the shared manager; if fetching it throws, builds a new DMOAnalytics from the
	 * application context and the stored key and secret.
	 */
	public static DMOAnalytics getAnalyticsInstance()
	{
		DMOAnalytics shared = null;
		if (_activity != null)
		{
			try 
			{
				shared = DMOAnalytics.sharedAnalyticsManager();
			}
			catch(Exception e) 
			{
				shared = new  DMOAnalytics(_activity.getApplicationContext(), appKey, appSecret);
			}
		}
		
		return shared;
		
		
	}

	
	public static void stopDMOAnl() 
	{
		DMOAnalytics analytics=getAnalyticsInstance();
		analytics.stop();

	}
	
	public static void logStart()
	{
	}
	
	public static void logForeground()
	{
	}
	
	public static void logBackground() 
	{
	}
	
	public static void initialize(Activity activity, String key, String secret) 
	{
		_activity = activity;
		appKey = key;
		appSecret = secret;
		
		// The first call makes sure a manager exists; the second fetches it again to start the
		// auto event service.
		getAnalyticsInstance();
		getAnalyticsInstance().startAutoEventService();
		logStart();
		
	}

	public static void logEvent(final String name, final String context) 
	{
		if (_activity != null)
		{
			_activity.runOnUiThread( new Runnable() {
				public void run()
				{
					DMOAnalytics sharedManager = DMOAnalyticsEngine.getAnalyticsInstance();
					Log.i("DEBUGGING", "DMOANL: " + name + " ---- " + context);
					// An empty context logs only the name; otherwise it must be a JSON object
					// string, and these keys are removed before logging. Invalid JSON is logged
					// and the event is dropped.
					if (context.length() == 0)  
					{
						sharedManager.logAnalyticsEvent(name);
					}
					else
					{
						try 
						{
							JSONObject json = new JSONObject(context);
							json.remove("trackAsPage");
							json.remove("__context__");
							json.remove("category");
							json.remove("labelVal");
							json.remove("label");
							
							sharedManager.logAnalyticsEventWithContext(name, json);
						} 
						catch (JSONException e) 
						{
							Log.i("Dwarfs-ANL", e.getMessage());
						}
					}
				}
				});
		}
	}
	
	
	public static boolean getCanUseNetwork() 
	{
		return (_activity == null) ? false : getAnalyticsInstance().getCanUseNetwork();
	}
	
	public static void setCanUseNetwork(boolean val) 
	{
		if (_activity != null)
			getAnalyticsInstance().setCanUseNetwork(val);
	}
	
	public static boolean getRestrictedTracking() { return false; }
	
	public static void setRestrictedTracking(boolean val) 
	{
		if (_activity != null)
			getAnalyticsInstance().setRestrictedTracking(val);
	}
	
	
	public static void flushAnalyticsQueue() 
	{
		if (_activity != null)
			getAnalyticsInstance().flushAnalyticsQueue();

	}
	
}
