package net.melderix.sdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mobilenetwork.referralstore.DMNReferralStoreActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import net.melderix.rs.ReferralStoreProxy;
import net.melderix.sdr.anl.DMOAnalyticsEngine;
import net.melderix.sdr.app.SdrActivity;
import net.melderix.sdr.facebook.FacebookConnector;
import net.melderix.sdr.tapjoy.TapjoyConnector;
import net.melderix.sdr.ui.AndroidImageConverter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static List<String> logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void analyticsQueuesEventsAndFlushesThemWhileNetworkIsAllowed() throws Exception {
        Engine.setStatic(DMOAnalyticsEngine.class, "_activity", null);
        DMOAnalyticsEngine.logEvent("early", "");
        DMOAnalyticsEngine.flushAnalyticsQueue();
        assertFalse(DMOAnalyticsEngine.getCanUseNetwork());
        DMOAnalyticsEngine.initialize(Engine.launch().get(), "key", "secret");
        DMOAnalyticsEngine.logEvent("start", "");
        DMOAnalyticsEngine.logEvent("level", "{\"score\":3,\"label\":\"x\",\"trackAsPage\":true}");
        DMOAnalyticsEngine.logEvent("broken", "{score");
        ReferralStoreProxy.logReferralStore("p1");
        DMOAnalyticsEngine.setRestrictedTracking(true);
        DMOAnalyticsEngine.logEvent("hidden", "");
        DMOAnalyticsEngine.setRestrictedTracking(false);
        DMOAnalyticsEngine.setCanUseNetwork(false);
        DMOAnalyticsEngine.flushAnalyticsQueue();
        assertTrue(logged("DMOAnalytics").isEmpty());
        DMOAnalyticsEngine.setCanUseNetwork(true);
        DMOAnalyticsEngine.flushAnalyticsQueue();
        DMOAnalyticsEngine.stopDMOAnl();
        DMOAnalyticsEngine.logEvent("after", "");
        DMOAnalyticsEngine.flushAnalyticsQueue();
        List<String> sent = logged("DMOAnalytics");
        assertEquals(List.of("start", "level {\"score\":3}"), sent.subList(0, 2));
        assertTrue(sent.get(2).startsWith("ad_action {") && sent.get(2).contains("\"player_id\":\"p1\""));
        assertEquals(3, sent.size());
    }

    @Test
    public void referralStoreOpensItsActivity() throws Exception {
        SdrActivity game = Engine.launch().get();
        ReferralStoreProxy.showReferralStore(game);
        assertEquals(DMNReferralStoreActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offersNeedTheConnectAndHoldBackResultsUntilResume() throws Exception {
        Engine.setStatic(TapjoyConnector.class, "_initialized", false);
        Engine.setStatic(SdrActivity.class, "_facebook", null);
        ActivityController<SdrActivity> controller = Engine.launch();
        SdrActivity game = controller.get();
        TapjoyConnector.setUserID(game, "player");
        TapjoyConnector.showOffers(game);
        assertEquals(2, logged("=-=-=-=-=-=-=-= TapjoyConnector").size());
        TapjoyConnector.requestConnect(game, "app", "secret");
        TapjoyConnector.setUserID(game, "player");
        TapjoyConnector.showOffers(game);
        Engine.idle();
        assertEquals(List.of("showOffers: no offers for user player of app app"), logged("TapjoyConnect"));
        game.createFacebookConnector("fb", 5);
        Intent token = new Intent().putExtra("access_token", "t");
        shadowOf(game).callOnActivityResult(1, Activity.RESULT_OK, token);
        game.update();
        assertFalse(Engine.told().contains("sessionChanged 5 1"));
        controller.pause().resume();
        shadowOf(game).callOnActivityResult(1, Activity.RESULT_OK, token);
        game.update();
        assertTrue(Engine.told().contains("sessionChanged 5 1"));
    }

    @Test
    public void facebookIsOnePerProcessAndTellsSessionChanges() throws Exception {
        Engine.setStatic(SdrActivity.class, "_facebook", null);
        SdrActivity game = Engine.launch().get();
        FacebookConnector facebook = game.createFacebookConnector("fb", 5);
        assertSame(facebook, game.createFacebookConnector("other", 6));
        shadowOf(game).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        game.update();
        shadowOf(game).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("access_token", "t"));
        game.update();
        game.update();
        assertEquals(List.of("sessionChanged 5 1"),
                Engine.told().stream().filter(line -> line.startsWith("sessionChanged")).collect(Collectors.toList()));
    }

    @Test
    public void installReferrerReachesEveryReceiver() {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=news"));
        Engine.idle();
        assertEquals("utm_source=news", app.getSharedPreferences("analytics", Context.MODE_PRIVATE).getString("referrer", null));
    }

    @Test
    public void imagesBecomeSmallPngsUnlessUnreadableOrUnwritable() throws Exception {
        File jpg = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String png = new File(folder.getRoot(), "photo.png").getPath();
        assertTrue(AndroidImageConverter.convertJpgToPng(jpg.getPath(), png));
        Bitmap small = BitmapFactory.decodeFile(png);
        assertEquals(List.of(64, 64), List.of(small.getWidth(), small.getHeight()));
        assertEquals("PNG", new String(Files.readAllBytes(Paths.get(png)), 1, 3, "US-ASCII"));
        assertFalse(AndroidImageConverter.convertJpgToPng(folder.newFile("empty.jpg").getPath(), png + ".copy"));
        assertFalse(AndroidImageConverter.convertJpgToPng(jpg.getPath(), folder.getRoot() + "/no/such/folder.png"));
    }
}
