/*
 * Tests video and sound playback. A video request is expected to wait until the push question
 * dialog is answered, then start AndroidVideoViewPlayer. That player should pause when focus is
 * lost, resume from the saved position and finish on completion. Sounds go through SdrMediaPlayer,
 * expected to use a MediaPlayer or the shared SoundPool depending on its second argument, and to
 * stay silent while the keyguard restricts input.
 */
package net.melderix.sdr.sfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.widget.VideoView;

import com.disney.dwarfs_goo.R;

import java.time.Duration;

import net.melderix.sdr.Engine;
import net.melderix.sdr.app.SdrActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SfxTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void videoPlaysOnlyAfterThePushQuestionAndPausesWithoutFocus() throws Exception {
        SdrActivity game = Engine.launch().get();
        SdrVideoPlayer.playVideo(game, "intro");
        // No activity is expected to start while the push question is still open.
        assertNull(shadowOf(game).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Engine.idle();
        Intent play = shadowOf(game).getNextStartedActivity();
        assertEquals("intro", play.getStringExtra("videoFileName"));
        SdrVideoPlayer.replayVideo();
        assertNotNull(shadowOf(game).getNextStartedActivity());

        assertFalse(SdrVideoPlayer.havePlayedVideo(game));
        // Builds the player from the very intent the game started, so it receives the
        // videoFileName extra.
        ActivityController<AndroidVideoViewPlayer> player = Robolectric.buildActivity(AndroidVideoViewPlayer.class, play).setup();
        assertTrue(SdrVideoPlayer.havePlayedVideo(game));
        VideoView video = player.get().findViewById(R.id.myvideoview);
        ShadowVideoView shown = shadowOf(video);
        // The name "intro" is expected to resolve to the app's raw resource of that name.
        assertEquals("android.resource://" + game.getPackageName() + "/raw/intro", shown.getVideoURIString());
        video.seekTo(1500);
        player.get().onWindowFocusChanged(false);
        assertEquals(ShadowVideoView.PAUSE, shown.getCurrentVideoState());
        video.seekTo(0);
        // The seek to 0 before focus returns is expected to be undone: playback restarts at the
        // 1500 ms saved when focus was lost.
        player.get().onWindowFocusChanged(true);
        assertEquals(ShadowVideoView.START, shown.getCurrentVideoState());
        assertEquals(1500, video.getCurrentPosition());
        shown.getOnCompletionListener().onCompletion(null);
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void soundsPlayThroughMediaPlayerOrSoundPoolButNotWhenLocked() throws Exception {
        SdrActivity game = Engine.launch().get();
        String music = folder.newFile("music.ogg").getPath();
        // Registers a 5000 ms duration and no preparation delay for the temp file, so the shadow
        // player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(5000, 0));
        SdrMediaPlayer loop = new SdrMediaPlayer();
        assertTrue(loop.createMediaPlayer(music, true, false, false));
        loop.start();
        assertTrue(loop.isPlaying());
        loop.pause();
        assertTrue(loop.isPaused());
        loop.start();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // After one second of play, stop is expected to leave the loop paused and rewound to 0,
        // read from the private _player field.
        loop.stop();
        Engine.idle();
        assertTrue(loop.isPaused());
        assertEquals(0, ((MediaPlayer) Engine.field(loop, "_player")).getCurrentPosition());
        loop.release();
        assertFalse(loop.isPlaying() || loop.isPaused());

        String click = folder.newFile("click.ogg").getPath();
        SdrMediaPlayer effect = new SdrMediaPlayer();
        assertTrue(effect.createMediaPlayer(click, false, false, false));
        // wasPathPlayed on this static pool, read by reflection, shows whether the effect reached
        // it.
        SoundPool pool = (SoundPool) Engine.field(SdrMediaPlayer.class, "_sndPool");
        // While the keyguard is in restricted input mode, start is expected to play nothing.
        shadowOf((KeyguardManager) game.getSystemService(Context.KEYGUARD_SERVICE)).setInRestrictedInputMode(true);
        effect.start();
        assertFalse(shadowOf(pool).wasPathPlayed(click));
        shadowOf((KeyguardManager) game.getSystemService(Context.KEYGUARD_SERVICE)).setInRestrictedInputMode(false);
        effect.start();
        assertTrue(shadowOf(pool).wasPathPlayed(click));
        // missing.ogg was never created in the temporary folder, so creating a player for it is
        // expected to fail.
        assertFalse(new SdrMediaPlayer().createMediaPlayer("missing.ogg", false, true, false));
    }
}
