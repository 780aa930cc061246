/*
 * Computes the MD5 digest of a byte array and returns it as upper-case hexadecimal text.
 */
package com.nhn.http;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtil {
    /**
     * MD5 of the bytes as upper-case hex, e.g. 32 characters such as "1E84...".
     */
    public static String digest(byte[] value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(value)) {
                // %02X always gives two digits per byte, with a leading zero below 16 and negative
                // bytes such as -1 shown as FF, so 16 digest bytes give 32 characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
