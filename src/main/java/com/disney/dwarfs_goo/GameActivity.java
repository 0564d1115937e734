package com.disney.dwarfs_goo;

import net.melderix.sdr.app.SdrActivity;

/**
 * The launcher activity.
 */
public class GameActivity extends SdrActivity {
    public GameActivity() {
        super(GameActivity.class.getPackage().getName());
    }
}
