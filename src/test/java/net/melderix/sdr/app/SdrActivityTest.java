package net.melderix.sdr.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;

import com.urbanairship.push.PushManager;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.melderix.sdr.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdrActivityTest {
    @Test
    public void launchRunsTheGameAndKeepsTheInstallationId() throws Exception {
        ActivityController<SdrActivity> first = Engine.launch();
        assertNotNull(SdrApplication.thisSdrApp);
        String installationId = first.get().getInstallationId();
        first.pause().stop().destroy();
        List<String> told = Engine.told();
        for (String call : new String[] { "onCreate", "initSoundSystem", "onGameResume", "onGamePause" }) {
            assertTrue(call, told.contains(call));
        }
        assertEquals(installationId, Engine.launch().get().getInstallationId());
    }

    @Test
    public void amazonShopRegistersItsObserverAndResumes() throws Exception {
        System.setProperty("sdr.shopId", "2");
        try {
            SdrActivity game = Engine.launch().get();
            assertEquals(2, game.getInAppShopType());
            assertNotNull(game.getAmazonBillingObserver());
            assertTrue(Engine.told().contains("onGameResume"));
        } finally {
            System.clearProperty("sdr.shopId");
        }
    }

    @Test
    public void pushAfterPauseCarriesTheBackgroundState() throws Exception {
        Engine.launch().pause();
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(PushManager.ACTION_PUSH_RECEIVED).putExtra(PushManager.EXTRA_ALERT, "hi"));
        Engine.idle();
        assertTrue(Engine.told().contains("pushNotificationReceived hi {} 2"));
    }

    @Test
    public void androidIdReachesTheEngineUnlessBlank() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        SdrActivity game = Engine.launch().get();
        assertTrue(Engine.told().contains("setNativeAndroidID 0123456789abcdef"));
        for (String bad : new String[] { null, "9774d56d682e549c", "0123456789abcd" }) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, bad);
            assertEquals("", game.getAndroidId());
        }
    }

    @Test
    public void keysGoToTheEngineOrToAndroid() throws Exception {
        ActivityController<SdrActivity> controller = Engine.launch();
        SdrActivity game = controller.get();
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(game.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        List<String> told = Engine.told();
        assertTrue(told.contains("keyDown 4") && told.contains("keyUp 82"));
        assertFalse(told.contains("keyDown 24"));
        assertFalse(game.isKeyHandledBySdr(KeyEvent.KEYCODE_HOME) || game.isKeyHandledBySdr(KeyEvent.KEYCODE_MEDIA_NEXT));
        game.backKeyEvent();
        assertFalse(game.isFinishing());
        Engine.idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void focusPausesAndResumesTheGame() throws Exception {
        SdrActivity game = Engine.launch().get();
        game.onWindowFocusChanged(false);
        ShadowLog.clear();
        game.onWindowFocusChanged(true);
        game.onWindowFocusChanged(true);
        game.onWindowFocusChanged(false);
        game.onWindowFocusChanged(false);
        assertEquals(List.of("onGameResume", "onGamePause"), Engine.told());
    }

    @Test
    public void linksAndEmailsLeaveTheGame() throws Exception {
        SdrActivity game = Engine.launch().get();
        game.openURL("http://localhost/news");
        assertEquals(Uri.parse("http://localhost/news"), shadowOf(game).getNextStartedActivity().getData());
        game.sendEmail("a@localhost;b@localhost", "", "Hello", "<b>Hi</b>");
        Engine.idle();
        Intent email = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] { "a@localhost", "b@localhost" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertFalse(email.hasExtra(Intent.EXTRA_CC));
        assertEquals("Hi", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void deviceFacts() throws Exception {
        SdrActivity game = Engine.launch().get();
        float density = game.getResources().getDisplayMetrics().density;
        assertEquals(160 * density, game.getDPI(), 0.01);
        assertTrue(game.getDisplayWidth() > 0 && game.getDisplayHeightInMM() > 0);
        assertEquals(Locale.getDefault().getLanguage(), game.getLanguageCode());
        assertEquals(Locale.getDefault().getCountry(), game.getCountryCode());
        assertEquals(TimeZone.getDefault().getID(), game.getTimeZoneId());
        assertEquals("", game.getGoogleAccountName());
        shadowOf(AccountManager.get(game)).addAccount(new Account("player@localhost", "com.google"));
        assertEquals("player@localhost", game.getGoogleAccountName());
        assertEquals(36, game.getRandomUUID().length());
        assertEquals("1.0", game.getAppVersion());
        assertEquals("1", game.getAppBuildNumber());
        assertTrue(game.isConnectedToNetwork());
        assertEquals(0, game.isLocked());
        shadowOf((KeyguardManager) game.getSystemService(Context.KEYGUARD_SERVICE)).setInRestrictedInputMode(true);
        assertEquals(1, game.isLocked());
        assertFalse(game.canAccessViewIntent());
    }

    @Test
    public void marketVersionMustBeAtLeastTwoThreeFour() throws Exception {
        SdrActivity game = Engine.launch().get();
        assertTrue(game.isMarketVersionSupported());
        String[] versions = { "2.3.4", "3.0", "2.3", "2.3.3.9", "2.10.0" };
        boolean[] supported = { true, true, false, false, true };
        for (int i = 0; i < versions.length; i++) {
            PackageInfo market = new PackageInfo();
            market.packageName = "com.android.vending";
            market.versionName = versions[i];
            shadowOf(game.getPackageManager()).installPackage(market);
            assertEquals(versions[i], supported[i], game.isMarketVersionSupported());
        }
    }
}
