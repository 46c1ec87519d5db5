package com.talvolin.commons.api;

/**
 * The resource does not exist (404).
 */
public class ApiResourceNotFoundException extends ApiException {

	public ApiResourceNotFoundException(String message) {
		super(message);
	}
}
