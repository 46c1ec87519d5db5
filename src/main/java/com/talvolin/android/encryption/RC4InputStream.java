package com.talvolin.android.encryption;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Decrypts what is read with RC4 (ARCFOUR; the key is the UTF-8 bytes of the given string, the
 * key stream starts at its first byte). Reads what RC4OutputStream with the same key wrote.
 */
public class RC4InputStream extends FilterInputStream {

    private final int[] s = new int[256];
    private int i;
    private int j;

    public RC4InputStream(InputStream in, String key) {
        super(in);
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
    public int read() throws IOException {
        int b = in.read();
        return b == -1 ? -1 : (b ^ nextKeyByte()) & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int count = in.read(b, off, len);
        for (int n = 0; n < count; n++) {
            b[off + n] = (byte) (b[off + n] ^ nextKeyByte());
        }
        return count;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
