package com.talvolin.connekt.binnenvaart.bo.auth;

/**
 * Token request with the password grant: the user's name and password.
 */
public class AFLAuthReference extends AFLBasicAuth {

	public static final String GRANT_TYPE_PASSWORD = "password";

	private String username;

	private String password;

	public AFLAuthReference(String username, String password) {
		this.grantType = GRANT_TYPE_PASSWORD;
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
