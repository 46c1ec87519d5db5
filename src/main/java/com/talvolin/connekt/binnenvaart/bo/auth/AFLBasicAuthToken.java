package com.talvolin.connekt.binnenvaart.bo.auth;

import com.google.gson.annotations.SerializedName;

/**
 * Wrapper for data object from AFL.
 */
public class AFLBasicAuthToken {

	@SerializedName("access_token")
	private String accessToken;

	private String expires;

	/**
	 * There are no setters, so these fields are filled only by deserialization. expires is kept as
	 * the raw string.
	 */
	@SerializedName("expires_in")
	private int expiresIn;

	public String getAccessToken() { return accessToken; }
	public String getExpires() { return expires; }
	public int getExpiresIn() { return expiresIn; }
}
