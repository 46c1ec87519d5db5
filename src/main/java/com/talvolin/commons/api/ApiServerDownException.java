package com.talvolin.commons.api;

/**
 * The server is down or failed (500, or no response at all).
 */
public class ApiServerDownException extends ApiException {

	public ApiServerDownException(String message) {
		super(message);
	}
}
