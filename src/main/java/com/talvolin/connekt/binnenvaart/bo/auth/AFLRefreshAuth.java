package com.talvolin.connekt.binnenvaart.bo.auth;

import com.google.gson.annotations.SerializedName;

/**
 * Token request with the refresh grant: a new access token for a refresh token.
 */
public class AFLRefreshAuth extends AFLBasicAuth {

	public static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";

	@SerializedName("refresh_token")
	private String refreshToken;

	public AFLRefreshAuth(String refreshToken) {
		this.grantType = GRANT_TYPE_REFRESH_TOKEN;
		this.refreshToken = refreshToken;
	}
}
