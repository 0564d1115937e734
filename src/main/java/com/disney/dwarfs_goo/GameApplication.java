package com.disney.dwarfs_goo;

import net.melderix.sdr.app.SdrApplication;
import net.melderix.sdr.push.IntentReceiver;

/**
 * The game's Application.
 */
public class GameApplication extends SdrApplication {
    public GameApplication() {
        super(GameActivity.class, IntentReceiver.class);
    }
}
