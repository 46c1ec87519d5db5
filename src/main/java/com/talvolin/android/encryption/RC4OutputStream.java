package com.talvolin.android.encryption;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Encrypts everything written with RC4 (ARCFOUR; the key is the UTF-8 bytes of the given string,
 * the key stream starts at its first byte). Nothing is buffered: each write reaches the underlying
 * stream at once.
 */
public class RC4OutputStream extends FilterOutputStream {

    private final int[] s = new int[256];
    private int i;
    private int j;

    public RC4OutputStream(OutputStream out, String key) {
        super(out);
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

    private int nextKeyByte() {
        i = (i + 1) & 0xff;
        j = (j + s[i]) & 0xff;
        int t = s[i];
        s[i] = s[j];
        s[j] = t;
        return s[(s[i] + s[j]) & 0xff];
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b ^ nextKeyByte());
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        byte[] encrypted = new byte[len];
        for (int n = 0; n < len; n++) {
            encrypted[n] = (byte) (b[off + n] ^ nextKeyByte());
        }
        out.write(encrypted, 0, len);
    }
}
