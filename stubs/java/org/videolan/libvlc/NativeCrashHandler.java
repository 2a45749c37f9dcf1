/*
 * Stand-in for NativeCrashHandler of the old libVLC Android API (not served). The stand-in renderer
 * runs no native code, so the listener it keeps is never called.
 */
package org.videolan.libvlc;

public class NativeCrashHandler {
    private static final NativeCrashHandler INSTANCE = new NativeCrashHandler();
    private OnNativeCrashListener listener;

    public interface OnNativeCrashListener {
        void onNativeCrash();
    }

    public static NativeCrashHandler getInstance() {
        return INSTANCE;
    }

    public void setOnNativeCrashListener(OnNativeCrashListener listener) {
        this.listener = listener;
    }
}
