package com.talvolin.commons.api;

/**
 * A gateway in front of the server failed (502).
 */
public class ApiBadGatewayException extends ApiException {

	public ApiBadGatewayException(String message) {
		super(message);
	}
}
