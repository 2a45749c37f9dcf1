/*
 * Stand-in for MobSDK (com.mob), which no reachable registry serves. The share service is not
 * rebuilt (OnekeyShare hands shares to Android), so there is nothing to set up.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context) {
    }
}
