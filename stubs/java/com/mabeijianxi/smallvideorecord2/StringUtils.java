/*
 * Stand-in for StringUtils of small-video-record2 (com.mabeijianxi), which no reachable registry
 * serves.
 */
package com.mabeijianxi.smallvideorecord2;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
