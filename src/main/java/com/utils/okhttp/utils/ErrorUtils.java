/*
 * Formats a message with String.format and throws it as an IllegalArgumentException.
 */
package com.utils.okhttp.utils;

public class ErrorUtils {
    public static void throwIllegal(String format, Object... args) {
        throw new IllegalArgumentException(String.format(format, args));
    }
}
