package com.talvolin.android.util;

/**
 * Base64 encoding with the standard alphabet, padded, on one line.
 */
public class Base64 {

    private Base64() {
    }

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
