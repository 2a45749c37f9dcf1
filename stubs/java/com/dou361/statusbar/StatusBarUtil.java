/*
 * Stand-in for StatusBarUtil of jjdxm-statusbar (com.dou361.statusbar), which no reachable registry
 * serves. It acts on the window's status bar colour, which Android has from API 21 on.
 */
package com.dou361.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {
    /** The alpha of a translucent status bar, out of 255. */
    public static final int DEFAULT_STATUS_BAR_ALPHA = 112;

    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /** Makes the status bar translucent, keeping its colour. */
    public static void setTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            int color = window.getStatusBarColor();
            window.setStatusBarColor(Color.argb(DEFAULT_STATUS_BAR_ALPHA, Color.red(color), Color.green(color), Color.blue(color)));
        }
    }
}
