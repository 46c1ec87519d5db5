package com.talvolin.android.encryption;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encrypts everything written with RC4 (see RC4KeyStream). Nothing is buffered: each write
 * reaches the underlying stream at once.
 */
public class RC4OutputStream extends FilterOutputStream {

    private final RC4KeyStream keyStream;

    public RC4OutputStream(OutputStream out, String key) {
        super(out);
        keyStream = new RC4KeyStream(key);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b ^ keyStream.next());
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        byte[] encrypted = new byte[len];
        for (int n = 0; n < len; n++) {
            encrypted[n] = (byte) (b[off + n] ^ keyStream.next());
        }
        out.write(encrypted, 0, len);
    }
}
