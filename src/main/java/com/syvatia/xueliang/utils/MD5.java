/*
 * Single hash helper; EL_32 is the only length, and encrypt never reads its length argument.
 */
package com.syvatia.xueliang.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string's UTF-8 bytes as hex digits.
 */
public class MD5 {
    public enum EncryptLength {
        EL_32
    }

    public static String encrypt(String value, EncryptLength length) {
        try {
            // A null value throws NullPointerException here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            // Reads the digest as a positive number and pads to 32 hex digits, so leading zero
            // bytes still show as "00".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // MD5 must be present on every Java platform, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
