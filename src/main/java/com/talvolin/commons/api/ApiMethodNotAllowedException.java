package com.talvolin.commons.api;

/**
 * The method is not allowed on the resource (405).
 */
public class ApiMethodNotAllowedException extends ApiException {

	public ApiMethodNotAllowedException(String message) {
		super(message);
	}
}
