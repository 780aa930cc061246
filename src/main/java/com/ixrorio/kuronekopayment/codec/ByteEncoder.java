/*
 * Converts bytes to single-line Base64 text and back with Android's Base64 and NO_WRAP, so encoded
 * text has no line breaks. decode throws IllegalArgumentException for text that is not valid
 * Base64.
 */
package com.ixrorio.kuronekopayment.codec;

import android.util.Base64;

/**
 * Base64 text for bytes and back.
 */
public final class ByteEncoder {
    private ByteEncoder() {
    }

    public static String encode(final byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(final String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
