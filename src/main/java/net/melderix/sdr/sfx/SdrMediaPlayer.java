/*
 * Plays one sound either through its own MediaPlayer or through a SoundPool shared by all
 * instances, and the choice is fixed at creation: looping or long sounds get a MediaPlayer, and
 * everything else is loaded into the pool. setActivity must run before creating from assets or
 * calling start, because both read the static activity and KeyguardManager it sets. start falls
 * back to the pool when no MediaPlayer is prepared, while stop, pause and setLooping do nothing
 * for pool sounds.
 */
package net.melderix.sdr.sfx;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;

public class SdrMediaPlayer {
	private MediaPlayer _player;
	private boolean 	_prepared 		= false;
	private boolean 	_UseMediaPlayer = false;
	int 				sndID 			= -1;
	boolean				_loop			= false;
	/**
	 * Created on the first pool-backed load with room for 10 simultaneous streams, then reused by
	 * every instance.
	 */
	private static SoundPool _sndPool = null;
	private static Activity _activity;
	static KeyguardManager kgMgr;
	
	/**
	 * Returns false when loading throws or when the pool returns a negative id; when loop or
	 * bIsLongSnd is true, the file is prepared synchronously here.
	 */
	public boolean createMediaPlayer(String fullPath, boolean loop, boolean assets , boolean bIsLongSnd) {
		boolean bRet = true;
		try {
			// in case we want the media player methods to operate on the soundpool 
			// just set both the loop and bIsLongSnd parameters to false 
			_UseMediaPlayer = ( loop == true || bIsLongSnd == true );
			
			if (_UseMediaPlayer){
				_player = new MediaPlayer();
				_player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.i("DEBUGGING", "MediaPlayer Error: " + what + " " + extra);
						return false;
					}
				});
				if(assets == true) {
					AssetFileDescriptor fd = _activity.getAssets().openFd(fullPath);
					_player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
					fd.close();
				}
				else {
					_player.setDataSource(fullPath);
				}	
				_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				_player.setLooping(loop);
				_player.prepare();
				_prepared = true;
			}else {
				if(_sndPool == null) _sndPool = new SoundPool(10,AudioManager.STREAM_MUSIC,0);
				
				if (assets == true)
				{
					AssetFileDescriptor fd = _activity.getAssets().openFd(fullPath);
					sndID = _sndPool.load(fd,1);
					fd.close();					
				}
				else {
					sndID = _sndPool.load(fullPath, 1);
				}
				bRet = sndID >= 0;
			}			
			
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}
	public void release() {
		if(_player != null)
			_player.release();
		else if(_sndPool != null)
			_sndPool.unload(sndID);
		_prepared = false;
	}
	public void start() {
		// Nothing plays while the lock screen restricts input, so sounds triggered behind the
		// keyguard are dropped rather than queued.
		if (!kgMgr.inKeyguardRestrictedInputMode())
	           	{
			if(_player != null && _prepared ) {
				_player.start();
			}else {
				int loop = 0;
				if(_loop) {
					// SoundPool treats a loop count of -1 as repeat forever and 0 as play once.
					loop = -1;
				}
				_sndPool.play(sndID, 1, 1, 1, loop, 1);
			}
		}
	}
	public void stop() {
		if(_player != null && _prepared ) {
			_player.stop();
			try {
				// After stop the player must be prepared again before it can restart, so this also
				// rewinds it to the start, ready for the next start call.
				_player.prepare();
				_player.seekTo(0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public void pause() {
		if(_player != null && _prepared ) {
			_player.pause();
		}	
	}
	public boolean isPlaying() {
		boolean bRet = false;
		try {
			bRet = _prepared && _player != null;
			if(bRet)bRet = _player.isPlaying();
		} catch (Exception e) {
			bRet = false;			
		}
		return bRet;
	}
	
	public boolean isPaused() {
		boolean bRet = false;
		try {
			bRet = _prepared && _player != null && !_player.isPlaying();
		} catch (Exception e) {
			bRet = false;
		}
		return bRet;
	}
	
	public void setLooping(boolean loop) {
		if(_player != null && _prepared ) {
			_player.setLooping(loop);
		}
	}
	public static void setActivity(Activity activity) {
		_activity = activity;
		kgMgr = (KeyguardManager)_activity.getSystemService(Context.KEYGUARD_SERVICE);
	}
}
