package com.talvolin.commons.api;

/**
 * The call was not authorised (401/403).
 */
public class ApiUnauthorizedException extends ApiException {

	public ApiUnauthorizedException(String message) {
		super(message);
	}
}
