/*
 * Extends the base REST client so that each request URL, and each response body, can go through
 * RC4 streams keyed by the configured key. Every public request method first sends its URL through
 * encryptUrl and then delegates to the base class. The base class calls getPlainContent to read
 * response bodies, and this class overrides it. Which side is transformed depends on the
 * EncryptionMode fixed at construction. The mode, ID and key are set once in the constructor and
 * only read afterwards.
 */
package com.talvolin.android.rest;

import android.net.Uri;

import com.talvolin.android.encryption.RC4InputStream;
import com.talvolin.android.encryption.RC4OutputStream;
import com.talvolin.android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;

/**
 * Client for AFL rest service. Additionally converts the URL being
 * invoked to encrypt the timestamp and query string using the configured encryption key
 *
 */
public class AflRestServiceClient extends BaseRestServiceClient {

    /**
     * The timestamp parameter is added before encryption, so it ends up only inside the ticket;
     * key and token are the only plain query parameters left on an encrypted URL.
     */
    private static final String URL_PARAM_TIMESTAMP = "timestamp";
    private static final String URL_PARAM_KEY = "key";
    private static final String URL_PARAM_TOKEN = "token";

    /**
     * Chunk size for both copy loops; it changes how many read calls are made, not the bytes
     * produced.
     */
    private static final int BUFFER_SIZE = 256;

    /**
     * Input transforms only request URLs, Output only response bodies, Duplex both, and None
     * neither, as checked in encryptUrl and getPlainContent.
     */
    public enum EncryptionMode {
        None, Input, Output, Duplex
    }

    private EncryptionMode encryptionMode;
    private String encryptionID;
    private String encryptionKey;

    public AflRestServiceClient(String userAgent, EncryptionMode encryptionMode, String encryptionID, String encryptionKey) {
        super(userAgent);

        this.encryptionMode = encryptionMode;
        this.encryptionID = encryptionID;
        this.encryptionKey = encryptionKey;
    }

    /**
     * Defaults to Duplex, so both URLs and responses are transformed.
     */
    public AflRestServiceClient(String userAgent, String encryptionID, String encryptionKey) {

        this(userAgent,
                EncryptionMode.Duplex,
                encryptionID,
                encryptionKey);
    }

    /**
     * With mode None, neither encryptUrl nor getPlainContent reads the ID or key, so the blank
     * values passed here are never used.
     */
    public AflRestServiceClient(String userAgent) {

        this(userAgent,
                EncryptionMode.None,
                "",
                "");
    }

    /**
     * Only the URL is rewritten; form parameters and headers in the post overloads pass to the
     * base class unchanged.
     */
    @Override
    public String get(String url) throws RestException {

        url = encryptUrl(url);
        return super.get(url);
    }

    @Override
    public String post(String url) throws RestException {

        url = encryptUrl(url);
        return super.post(url);
    }

    @Override
    public String post(String url, List<NameValuePair> formParams) throws RestException {

        url = encryptUrl(url);
        return super.post(url, formParams);
    }

    @Override
    public String post(String url, List<NameValuePair> formParams, List<NameValuePair> headers) throws RestException {

        url = encryptUrl(url);
        return super.post(url, formParams, headers);
    }

    @Override
    public InputStream getBinary(String url) throws RestException {

        url = encryptUrl(url);
        return super.getBinary(url);
    }

    protected String encryptUrl(String url) throws RestException {

        if (encryptionMode == EncryptionMode.Input || encryptionMode == EncryptionMode.Duplex) {

            // Append timestamp to URL
            Uri uri = Uri.parse(url)
                    .buildUpon()
                    .appendQueryParameter(URL_PARAM_TIMESTAMP, Long.toString(new Date().getTime()))
                    .build();

            // Encrypt timestamp and query string into single ticket
            String ticket = getTicket(uri.getQuery(), encryptionKey);

            // Create URL with ticket
            uri = uri.buildUpon()
                    .query("")
                    .appendQueryParameter(URL_PARAM_KEY, encryptionID)
                    .appendQueryParameter(URL_PARAM_TOKEN, ticket)
                    .build();

            url = uri.toString();
        }

        return url;
    }

    /**
     * Copies the UTF-8 bytes of the query through an RC4OutputStream that writes into an in-memory
     * buffer, then passes the collected bytes to Base64.encodeBytes. Both checked exceptions are
     * wrapped in RestException so that callers see a single exception type.
     */
    protected String getTicket(String plainQuery, String encryptionKey) throws RestException {

        String ticket;

        try {

            // Encode query string as UTF-8
            InputStream inStream = new ByteArrayInputStream(plainQuery.getBytes("UTF-8"));

            ByteArrayOutputStream outRawStream = new ByteArrayOutputStream();
            RC4OutputStream outRc4Stream = new RC4OutputStream(outRawStream, encryptionKey);

            // Read query string and write encoded representation
            byte[] buffer = new byte[BUFFER_SIZE];
            int readBytes;
            while ((readBytes = inStream.read(buffer)) != -1) {
                outRc4Stream.write(buffer, 0, readBytes);
            }

            // Base64 encode the encrypted result
            ticket = Base64.encodeBytes(outRawStream.toByteArray());

        } catch (UnsupportedEncodingException e) {
            throw new RestException("Failed to decode query with UTF-8", e);
        } catch (IOException e) {
            throw new RestException("Failed to encrypt query", e);
        }

        return ticket;
    }

    /**
     * In Output or Duplex mode, the response body is read through an RC4InputStream instead of by
     * the base implementation. Any other mode falls back to the base class.
     */
    @Override
    protected String getPlainContent(HttpResponse response) throws RestException, IOException {

        String content;

        if (encryptionMode == EncryptionMode.Output || encryptionMode == EncryptionMode.Duplex) {

            StatusLine status = response.getStatusLine();
            // Only HTTP 200 is accepted here, and the message carries the full status line.
            if (status.getStatusCode() != HttpStatus.SC_OK) {
                throw new RestException("Invalid response from server: " + status.toString());
            }

            HttpEntity entity = response.getEntity();

            InputStream inputStream = new RC4InputStream(entity.getContent(), encryptionKey);

            ByteArrayOutputStream decrypted = new ByteArrayOutputStream();

            try {

                byte[] buffer = new byte[BUFFER_SIZE];
                int readBytes = 0;
                while ((readBytes = inputStream.read(buffer)) != -1) {
                    decrypted.write(buffer, 0, readBytes);
                }

            } finally {
                // Closing in finally releases the entity stream even when a read throws.
                inputStream.close();
            }

            // The constructor used here decodes the bytes with the platform default charset.
            content = new String(decrypted.toByteArray());

        } else {

            content = super.getPlainContent(response);
        }

        return content;
    }
}
