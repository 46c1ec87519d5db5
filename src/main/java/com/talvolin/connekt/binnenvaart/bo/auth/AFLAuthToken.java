package com.talvolin.connekt.binnenvaart.bo.auth;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

/**
 * Wrapper for data object from AFL.
 */
public class AFLAuthToken {

	@SerializedName("access_token")
	private String accessToken;

	private String expires;

	/**
	 * expires is kept as the raw ISO-8601 string. The *_in values count seconds from a moment
	 * that is not kept, so the validity checks go by the ISO-8601 times.
	 */
	@SerializedName("expires_in")
	private int expiresIn;

	@SerializedName("refresh_token")
	private String refreshToken;

	@SerializedName("refresh_token_expires")
	private String refreshTokenExpires;

	@SerializedName("refresh_token_expires_in")
	private int refreshTokenExpiresIn;

	public String getAccessToken() { return accessToken; }
	public String getExpires() { return expires; }
	public int getExpiresIn() { return expiresIn; }
	public String getRefreshToken() { return refreshToken; }
	public String getRefreshTokenExpires() { return refreshTokenExpires; }
	public int getRefreshTokenExpiresIn() { return refreshTokenExpiresIn; }

	public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
	public void setExpires(String expires) { this.expires = expires; }
	public void setExpiresIn(int expiresIn) { this.expiresIn = expiresIn; }
	public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }
	public void setRefreshTokenExpires(String refreshTokenExpires) { this.refreshTokenExpires = refreshTokenExpires; }
	public void setRefreshTokenExpiresIn(int refreshTokenExpiresIn) { this.refreshTokenExpiresIn = refreshTokenExpiresIn; }

	/**
	 * True when the token is this access token and expires lies in the future. An empty or
	 * unreadable expires counts as expired.
	 */
	public boolean isAuthTokenValid(String token) {
		return token != null && token.equals(accessToken) && isInFuture(expires);
	}

	/**
	 * True when a refresh token is present and refresh_token_expires lies in the future.
	 */
	public boolean isRefreshTokenValid() {
		return refreshToken != null && refreshToken.length() > 0 && isInFuture(refreshTokenExpires);
	}

	private static boolean isInFuture(String time) {
		if (time == null || time.length() == 0) {
			return false;
		}
		try {
			return new DateTime(time).isAfterNow();
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
