/*
 * Stand-in for LibVlcUtil of the old libVLC Android API (not served): Android version checks.
 */
package org.videolan.libvlc;

import android.os.Build;

public class LibVlcUtil {
    public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isICSOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
