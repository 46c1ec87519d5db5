/*
 * Gson-mapped client-credentials grant request whose grant_type defaults to client_credentials. It
 * also builds a Basic authorization header value.
 */
package com.talvolin.connekt.binnenvaart.bo.auth;

import com.talvolin.android.util.Base64;
import com.google.gson.annotations.SerializedName;

/**
 * Wrapper for data object from AFL.
 */
public class AFLBasicAuth {

	public static final String	GRANT_TYPE_CLIENT_CREDENTIALS	= "client_credentials";
	
	@SerializedName("grant_type")
	protected String grantType = GRANT_TYPE_CLIENT_CREDENTIALS;
	
	public String getGrantType() {
		return grantType;
	}

	public void setGrantType(String grantType) {
		this.grantType = grantType;
	}
	
	/**
	 * Encodes the fixed id:secret literal with the platform default charset, then Base64, and
	 * prefixes "Basic ".
	 */
	public String getRequestAuthToken() {
		// request token for basic auth
		return "Basic " + Base64.encodeBytes("CLIENT_ID:CLIENT_SECRET".getBytes());
	}
}
