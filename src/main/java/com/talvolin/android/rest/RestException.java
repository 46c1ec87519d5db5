package com.talvolin.android.rest;

/**
 * A REST call failed: no connection, or an answer that is not usable.
 */
public class RestException extends Exception {

    public RestException(String message) {
        super(message);
    }

    public RestException(String message, Throwable cause) {
        super(message, cause);
    }
}
