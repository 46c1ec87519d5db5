/*
 * Sends GET and form POST requests and turns the answer into text or into an in-memory byte
 * stream. Each public call builds a fresh client in createClient, executes one request, checks the
 * status in checkStatus, reads the whole body and closes the client in a finally block. No
 * connection outlives a call, and calls share no state except the user agent. Text calls go
 * through execute and getPlainContent, while getBinary does the same steps itself for bytes.
 */
package com.talvolin.android.rest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Plain REST client on Apache HttpClient. Every call sends the given User-Agent and goes through
 * the proxy the JVM's http.proxyHost/http.proxyPort settings name, if any. Answers other than
 * 200 OK are reported as RestException.
 */
public class BaseRestServiceClient {

    /**
     * Set once in the constructor and sent as the User-Agent of every request made by the client
     * that createClient builds.
     */
    private String userAgent;

    public BaseRestServiceClient(String userAgent) {
        this.userAgent = userAgent;
    }

    public String get(String url) throws RestException {
        return execute(new HttpGet(url));
    }

    /**
     * Sends a POST with no body and no extra headers.
     */
    public String post(String url) throws RestException {
        return execute(createPost(url, null, null));
    }

    public String post(String url, List<NameValuePair> formParams) throws RestException {
        return execute(createPost(url, formParams, null));
    }

    /**
     * Headers are added one by one with addHeader, so a name given twice is sent twice.
     */
    public String post(String url, List<NameValuePair> formParams, List<NameValuePair> headers) throws RestException {
        return execute(createPost(url, formParams, headers));
    }

    /**
     * The whole body is read before the connection closes, so the stream needs no closing.
     */
    public InputStream getBinary(String url) throws RestException {
        CloseableHttpClient client = createClient();
        try {
            HttpResponse response = client.execute(new HttpGet(url));
            checkStatus(response);
            HttpEntity entity = response.getEntity();
            // A response without an entity yields an empty stream rather than null.
            return new ByteArrayInputStream(entity == null ? new byte[0] : EntityUtils.toByteArray(entity));
        } catch (IOException e) {
            // Only I/O failures are wrapped here; a RestException from checkStatus passes through
            // unchanged.
            throw new RestException("Request failed: " + url, e);
        } finally {
            close(client);
        }
    }

    /**
     * Returns the body of a 200 OK answer as text (UTF-8 unless the answer names its charset).
     */
    protected String getPlainContent(HttpResponse response) throws RestException, IOException {
        // The status is checked first, so the body of an error answer is never read or returned.
        checkStatus(response);
        HttpEntity entity = response.getEntity();
        return entity == null ? "" : EntityUtils.toString(entity, Consts.UTF_8);
    }

    private void checkStatus(HttpResponse response) throws RestException {
        StatusLine status = response.getStatusLine();
        // Only exactly 200 is accepted, so a 204 or a 304 is also reported as RestException.
        if (status.getStatusCode() != HttpStatus.SC_OK) {
            throw new RestException("Invalid response from server: " + status.toString());
        }
    }

    private HttpPost createPost(String url, List<NameValuePair> formParams, List<NameValuePair> headers) {
        HttpPost post = new HttpPost(url);
        if (formParams != null) {
            // The form becomes an application/x-www-form-urlencoded body with UTF-8
            // percent-encoding; with null formParams the POST has no body.
            post.setEntity(new UrlEncodedFormEntity(formParams, Consts.UTF_8));
        }
        if (headers != null) {
            for (NameValuePair header : headers) {
                post.addHeader(header.getName(), header.getValue());
            }
        }
        return post;
    }

    private String execute(HttpUriRequest request) throws RestException {
        CloseableHttpClient client = createClient();
        try {
            // The body is read inside the try, before finally closes the client and its
            // connection.
            return getPlainContent(client.execute(request));
        } catch (IOException e) {
            throw new RestException("Request failed: " + request.getURI(), e);
        } finally {
            close(client);
        }
    }

    /**
     * The platform's class path holds older org.apache.http.conn.ssl classes that HttpClient's own
     * TLS socket factory cannot load beside, so only plain http connections are registered.
     */
    private CloseableHttpClient createClient() {
        Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .build();
        // BasicHttpClientConnectionManager holds a single connection, which is enough because each
        // client serves one request.
        return HttpClients.custom()
                .setConnectionManager(new BasicHttpClientConnectionManager(schemes))
                .useSystemProperties()
                .setUserAgent(userAgent)
                .build();
    }

    /**
     * A failure while closing is swallowed so that it cannot replace the result or the exception
     * already leaving the calling try block.
     */
    private void close(CloseableHttpClient client) {
        try {
            client.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }
}
