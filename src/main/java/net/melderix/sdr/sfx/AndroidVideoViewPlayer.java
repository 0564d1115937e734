package net.melderix.sdr.sfx;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.VideoView;

import com.disney.dwarfs_goo.R;

/**
 * Full-screen activity that plays one res/raw video named by the "videoFileName" extra and
 * finishes itself when playback completes.
 */
public class AndroidVideoViewPlayer extends Activity {
	VideoView myVideoView = null;
    boolean bPaused;
    int stopPosition;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//Force the activity to be in landscape orientation
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		//Set the XML layout that we'll use for the activity
		setContentView(R.layout.main);
		
		Log.i("DEBUGGING", "!!!** Android Video: android.resource://" + getPackageName() + "/raw/" + getIntent().getStringExtra("videoFileName"));
		
		Uri video = Uri.parse("android.resource://" + getPackageName() + "/raw/" + getIntent().getStringExtra("videoFileName"));
		
        myVideoView = (VideoView) findViewById(R.id.myvideoview);
        myVideoView.setVideoURI(video);

        //Start playing the video
        myVideoView.start();
        
        //Setting the OnCompletionListener on the VideoView lets us know when it completes
        myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                /* The video has completed, so end this activity */	            
	            AndroidVideoViewPlayer.this.finish();
            }

        });
        
        // bPaused records only a loss of window focus; onResume restarts playback only when focus
        // was not lost.
        bPaused = false;
        
        //Mark the video as having played
        SharedPreferences settings = getSharedPreferences("MyPreferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Written as soon as playback starts, not on completion, so a video left early still
		// counts as played. SdrVideoPlayer.havePlayedVideo reads this file and key.
		editor.putBoolean("hasPlayedVideo", true);

		editor.commit();
	}
	
	//Pause the video when the window loses focus and resume it when focus comes back
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
        if (hasFocus && bPaused)
        {
            bPaused = false;
            // Seeks back to the position saved when focus was lost before restarting.
            myVideoView.seekTo(stopPosition);
            myVideoView.start();
        }
        else if (!hasFocus)
        { 
            bPaused = true; 
            stopPosition = myVideoView.getCurrentPosition();
            myVideoView.pause();
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        if (!bPaused)
        {
            myVideoView.seekTo(stopPosition);
            myVideoView.start();
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saved so onResume can seek back to it. stopPosition starts at 0, so the first onResume
		// seeks to the start.
		stopPosition = myVideoView.getCurrentPosition();
        myVideoView.pause();
	}
}
