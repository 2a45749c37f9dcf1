/*
 * Logs error messages to Logcat under the OkHttp tag only when the enabled flag is set, and that
 * flag starts as false.
 */
package com.utils.okhttp.utils;

import android.util.Log;

public class OkHttpLogger {
    private static boolean enabled = false;

    public static void error(String msg) {
        if(enabled) {
            Log.e("OkHttp", msg);
        }

    }
}
