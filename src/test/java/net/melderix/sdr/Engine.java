package net.melderix.sdr;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.melderix.sdr.app.SdrActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Test helpers: the game's launch and what the engine stand-in was told. */
public class Engine {
    /** The lines that the engine stand-in logged, oldest first. */
    public static List<String> told() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sdr")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Starts the manifest's launcher activity and takes it to resumed. */
    @SuppressWarnings("unchecked")
    public static ActivityController<SdrActivity> launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> activity = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity((Class<SdrActivity>) activity, intent).setup();
    }

    /** Runs what is posted to the UI thread. */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reads a private field of the program's own; a static one when owner is its class. */
    public static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass(); ; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    field.setAccessible(true);
                    return field.get(owner);
                }
            }
        }
    }

    /** Sets a static field, to start a test from a process's first state. */
    public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
