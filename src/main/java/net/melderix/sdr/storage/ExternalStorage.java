package net.melderix.sdr.storage;

import android.os.Environment;

import java.io.File;

public class ExternalStorage {
    /**
     * True while external storage is mounted writable.
     */
    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The package's folder on external storage, Android/data/<package>.
     */
    public static String getAppDataPath(String packageName) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName).getPath();
    }
}
