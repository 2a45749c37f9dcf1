package com.syvatia.xueliang.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Wire encoding of credentials and personal fields, shared with the server: Base64 (standard
 * alphabet, padded, one line) of the UTF-8 bytes. null counts as "", and decode gives back input
 * that is not Base64 as it is.
 */
public class CryptoUtils {
    public static String encrypt(String value) {
        if (value == null) {
            return "";
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }
}
