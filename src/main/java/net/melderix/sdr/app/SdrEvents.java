package net.melderix.sdr.app;

/**
 * Touches and keys that the engine takes. Each touch call carries count pointers: their x, y and
 * pointer ids in the first count slots of the arrays.
 */
public class SdrEvents {
    public static native void touchBegan(int count, float[] x, float[] y, int[] ids);

    public static native void touchMoved(int count, float[] x, float[] y, int[] ids);

    public static native void touchEnded(int count, float[] x, float[] y, int[] ids);

    public static native void touchCancelled(int count, float[] x, float[] y, int[] ids);

    public static native void keyDown(int keyCode);

    public static native void keyUp(int keyCode);
}
