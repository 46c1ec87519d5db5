package com.talvolin.commons.api;

/**
 * The server has nothing new (304: the etag still matches).
 */
public class ApiNothingToUpdateException extends ApiException {

	public ApiNothingToUpdateException(String message) {
		super(message);
	}
}
