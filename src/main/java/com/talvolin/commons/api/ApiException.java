package com.talvolin.commons.api;

/**
 * Base of the errors an API call reports by its HTTP status.
 */
public class ApiException extends Exception {

	public ApiException(String message) {
		super(message);
	}
}
