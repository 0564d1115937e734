/*
 * Application subclass that loads the native sdr library when the class is loaded, keeps the
 * created instance in a static field, and on creation starts the push library with its default
 * options and registers the receiver class supplied by the subclass constructor.
 */
package net.melderix.sdr.app;

import android.app.Application;
import android.util.Log;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import net.melderix.sdr.push.IntentReceiver;

public class SdrApplication extends Application
{		
	public static SdrApplication thisSdrApp = null;
	public Class<? extends IntentReceiver> _intentReceiverClass;
	
	protected SdrApplication(Class<? extends SdrActivity> activityClass, Class<? extends IntentReceiver> intentReceiverClass)
	{
		_intentReceiverClass = intentReceiverClass;
	}
	
	static
	{
		System.loadLibrary("sdr");        
	}

	
	@Override
	public void onLowMemory() {
		Log.e("SDR","------ LOW MEMORY WARNING!!!");
		
	}
	

 
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		thisSdrApp = this;
		
		initializeUrbanAirshipForPush();		
		
	}

	private void initializeUrbanAirshipForPush()
	{
		AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this); 

		UAirship.takeOff(this, options);
				
		PushManager.shared().setIntentReceiver( _intentReceiverClass );
	}
	public String getPushId() 
	{
		String pushId = PushManager.shared().getPreferences().getPushId();
		// A missing push id comes back as an empty string, so callers never get null.
		if (pushId == null) 
			return "";
		else
			return pushId;
	}

}
