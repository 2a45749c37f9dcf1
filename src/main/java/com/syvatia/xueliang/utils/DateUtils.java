package com.syvatia.xueliang.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Formats in the device's default time zone; a long is read as epoch milliseconds.
     */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String format(long time, String pattern) {
        return format(new Date(time), pattern);
    }
}
