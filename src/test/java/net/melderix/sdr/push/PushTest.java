/*
 * Tests push handling through broadcasts sent to the application. A push received while the
 * activity is inactive is expected to be held until launch and update(). Opened notifications, the
 * registration token and registration errors are expected as Engine.told() lines, and the push
 * question dialog is expected only on the first launch.
 */
package net.melderix.sdr.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushManager;

import net.melderix.sdr.Engine;
import net.melderix.sdr.app.SdrActivity;
import net.melderix.sdr.app.SdrApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Sends the intent through the application, then runs Engine.idle() before the caller checks.
     */
    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        Engine.idle();
    }

    @Test
    public void pushesAreHeldUntilTheGameRunsAndTheQuestionIsAskedOnce() throws Exception {
        Engine.setStatic(SdrActivity.class, "runState", SdrActivity.RunState.INACTIVE);
        broadcast(new Intent(PushManager.ACTION_PUSH_RECEIVED).putExtra(PushManager.EXTRA_ALERT, "Come back").putExtra("level", "3"));
        assertFalse(Engine.told().stream().anyMatch(line -> line.startsWith("pushNotificationReceived")));
        ActivityController<SdrActivity> controller = Engine.launch();
        controller.get().update();
        // Extras other than the alert are expected as a JSON object. This held push ends in 1,
        // while the opened one below ends in 0 and, having no extras, shows {}.
        assertTrue(Engine.told().contains("pushNotificationReceived Come back {\"level\":\"3\"} 1"));
        broadcast(new Intent(PushManager.ACTION_NOTIFICATION_OPENED).putExtra(PushManager.EXTRA_ALERT, "Now"));
        assertTrue(Engine.told().contains("pushNotificationReceived Now {} 0"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Engine.idle();
        String pushId = SdrApplication.thisSdrApp.getPushId();
        assertEquals(36, pushId.length());
        assertTrue(Engine.told().contains("onTokenReceived " + pushId));
        broadcast(new Intent(PushManager.ACTION_REGISTRATION_FINISHED).putExtra(PushManager.EXTRA_REGISTRATION_ERROR, "offline"));
        assertTrue(Engine.told().contains("onErrorMessage offline"));

        // After the activity is destroyed and the recorded dialogs are cleared, a new launch is
        // expected to show no question.
        controller.pause().stop().destroy();
        ShadowAlertDialog.reset();
        Engine.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
