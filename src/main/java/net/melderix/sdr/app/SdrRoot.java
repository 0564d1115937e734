/*
 * Bridge to the native engine: init works out the APK path and the data and cache directories,
 * preferring external storage when it is available, passes them to native code and then starts the
 * engine at the surface size. The other members are native entry points for renderer presets,
 * lifecycle, resizing, push delivery and frame pacing.
 */
package net.melderix.sdr.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;

import net.melderix.sdr.appui.Root;
import net.melderix.sdr.storage.ExternalStorage;

public class SdrRoot {
	private static boolean _useExternalStorage = true;

	public static void init(SdrActivity context, int width, int height) {
		String package_path = "";
		String data_path = "";
		String cache_path = "";
		final PackageManager pacMan = context.getPackageManager();

		// If the lookup throws, all three paths stay empty, though external storage below may
		// still supply data and cache.
		try {
			final ApplicationInfo appInfo = pacMan.getApplicationInfo(
					context.getPackageName(), 0);
			package_path = appInfo.sourceDir;
			data_path = appInfo.dataDir;
			cache_path = data_path + "/.cache";
		} catch (Exception e) {

		}

		// External storage replaces only data and cache; package_path keeps pointing at the APK.
		if (_useExternalStorage && ExternalStorage.isStorageAvailable()) {
			data_path = ExternalStorage
					.getAppDataPath(context.getPackageName());
			cache_path = data_path + "/.cache";

			// Make sure we have directories for data, cache and installation
			try {
				File data_dir = new File(data_path);
				data_dir.mkdirs();

				File cache_dir = new File(cache_path);
				cache_dir.mkdirs();

				File install_dir = new File(cache_path + "/install");
				install_dir.mkdirs();

				// A .nomedia file keeps the media scanner out of the data directory.
				File no_media = new File(data_path + "/.nomedia");
				no_media.createNewFile();
			} catch (IOException e) {

			}
		}

		// Paths go to native code before the native init, which receives only the size.
		SdrRoot.initPaths(package_path, data_path, cache_path);
		SdrRoot.init(width, height);
	}

	private static native void initPaths(String package_path, String data_path,
			String cache_path);

	private static native void init(int width, int height);

	public static native void onCreate(SdrActivity activity, Root root);

	public static native int rendererPresetRendererType();

	public static native int rendererPresetMSAA();

	public static native boolean rendererPresetDepthBuffer();

	public static native boolean rendererPresetStencilBuffer();

	public static native void initSoundSystem();

	public static native void onGamePause();

	public static native void onGameResume();

	public static native void notifyScreenResized(int width, int height);

	public static native void onTokenReceived(String deviceToken);

	public static native int getShopId();
	
	public static native void onErrorMessage(String error);

	public static native void pushNotificationReceived(String msgId, String jsonPayload,
			int runState);
	public static native int getAnimationFrameInterval();
}
