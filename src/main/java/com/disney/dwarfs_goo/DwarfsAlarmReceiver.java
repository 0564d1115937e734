package com.disney.dwarfs_goo;

/**
 * Keeps whether the game is in the foreground: SdrActivity sets it on resume and clears it on
 * pause.
 */
public class DwarfsAlarmReceiver {
    private static boolean inApp = false;

    public static void setInApp(boolean value) {
        inApp = value;
    }
}
