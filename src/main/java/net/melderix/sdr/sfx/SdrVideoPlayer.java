/*
 * Launches the full-screen video activity for a raw resource name and remembers the last activity
 * and name so replayVideo can repeat the request. Playback is skipped unless the push-permission
 * flag in the activity's own preferences is true. havePlayedVideo reads a separate named
 * preferences file that the video activity writes when it is created.
 */
package net.melderix.sdr.sfx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import net.melderix.sdr.app.SdrActivity;

public class SdrVideoPlayer {
	private static String ms_fileName = "";
	private static Activity ms_activity = null;	
	public static void replayVideo()
	{
		// Does nothing until playVideo has run at least once with a non-empty name.
		if(ms_activity != null && ms_fileName.length()>0)
		{
			SdrVideoPlayer.playVideo(ms_activity, ms_fileName);
		}
	}
	public static void playVideo(Activity activity, String fileName )
	{
		try
		{
			SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
		
			ms_fileName = fileName;
			ms_activity = activity;
			
			boolean bAskedForPushPermissions = settings.getBoolean( SdrActivity.PUSHPERMITIONS_ASKED, false );
			
			if( bAskedForPushPermissions != true ){
				return;
			}
	
			
		}
		catch(Exception e)
		{
			Log.e("=-=-=-=-=-=-SdrVideoPlayer", "Exception thrown while waiting for the video player to start  " + e.getMessage() );
			return;
		}
		
		Intent intentToPlayVideo = new Intent( activity, AndroidVideoViewPlayer.class );
        intentToPlayVideo.putExtra( "videoFileName", fileName );
        activity.startActivity( intentToPlayVideo );
	}
	public static boolean havePlayedVideo(Activity activity)
	{
		SharedPreferences settings = activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		boolean val = settings.getBoolean("hasPlayedVideo", false);
		
		return val;
	}
}
