package com.talvolin.android.encryption;

import java.nio.charset.StandardCharsets;

/**
 * The RC4 (ARCFOUR) key stream that RC4InputStream and RC4OutputStream apply: the key is the UTF-8
 * bytes of the given string, and the stream starts at its first byte.
 */
class RC4KeyStream {

    private final int[] s = new int[256];
    private int i;
    private int j;

    RC4KeyStream(String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int n = 0; n < 256; n++) {
            s[n] = n;
        }
        for (int n = 0, m = 0; n < 256; n++) {
            m = (m + s[n] + k[n % k.length]) & 0xff;
            int t = s[n];
            s[n] = s[m];
            s[m] = t;
        }
    }

    int next() {
        i = (i + 1) & 0xff;
        j = (j + s[i]) & 0xff;
        int t = s[i];
        s[i] = s[j];
        s[j] = t;
        return s[(s[i] + s[j]) & 0xff];
    }
}
