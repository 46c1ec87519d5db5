/*
 * Reading side of the RC4 pair: each byte from the wrapped stream is XORed with the next
 * key-stream byte, so the key stream must advance exactly once per byte delivered.
 */
package com.talvolin.android.encryption;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decrypts what is read with RC4 (see RC4KeyStream). Reads what RC4OutputStream with the same
 * key wrote.
 */
public class RC4InputStream extends FilterInputStream {

    private final RC4KeyStream keyStream;

    public RC4InputStream(InputStream in, String key) {
        super(in);
        keyStream = new RC4KeyStream(key);
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        // End of stream returns -1 without drawing a key byte. For example, 0x5A read with key
        // byte 0x3C gives 0x66.
        return b == -1 ? -1 : (b ^ keyStream.next()) & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int count = in.read(b, off, len);
        for (int n = 0; n < count; n++) {
            b[off + n] = (byte) (b[off + n] ^ keyStream.next());
        }
        return count;
    }

    @Override
    public boolean markSupported() {
        // Mark and reset would replay bytes that the key stream has already moved past, so they
        // are refused.
        return false;
    }
}
