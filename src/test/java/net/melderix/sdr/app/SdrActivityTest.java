package net.melderix.sdr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.melderix.sdr.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
}
