/*
 * Logs in with the username, password and request token held in an auth reference, and packs the
 * result into a Bundle under AccountManager keys. On success the returned token object is stored
 * on the app singleton before the bundle is built. Failed calls are mapped like the
 * account-details request, with one extra check: an error_messages object containing
 * username_banned becomes BannedCredentialsException.
 */
package com.talvolin.connekt.binnenvaart.service.request.auth;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.util.Log;

import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.bo.auth.AFLAuthReference;
import com.talvolin.connekt.binnenvaart.bo.auth.AFLAuthToken;
import com.talvolin.connekt.binnenvaart.service.api.AFLAuth;
import com.talvolin.connekt.binnenvaart.service.exception.BadCredentialsException;
import com.talvolin.connekt.binnenvaart.service.exception.BannedCredentialsException;
import com.talvolin.connekt.binnenvaart.service.exception.NoNetworkException;
import com.talvolin.connekt.binnenvaart.service.request.AFLRetrofitSpiceRequest;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.cert.CertPathValidatorException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class LoginSpiceRequest extends AFLRetrofitSpiceRequest<Bundle, AFLAuth> {

    private static final String TAG = LoginSpiceRequest.class.getSimpleName();
    /**
     * Supplies the credentials for the login call and the bundle, and the request token returned
     * by getRequestAuthToken.
     */
    private AFLAuthReference auth;

    public LoginSpiceRequest(AFLAuthReference auth) {
        super(Bundle.class, AFLAuth.class);
        this.auth = auth;
        // Replaces the default retry policy with the superclass's noRetryPolicy.
        setRetryPolicy(noRetryPolicy);
    }

    @Override
    public String getUniqueKey() {
        return null;
    }

    @Override
    public Bundle loadDataFromNetwork() throws Exception {

        Bundle bundle = new Bundle();

        try {
            // The second argument comes from getRequestAuthToken, which delegates to the auth
            // reference.
            AFLAuthToken response = getService().login(auth, getRequestAuthToken());

            BinnenvaartApp app = BinnenvaartApp.getInstance();
            // Keeps the full token object on the app singleton, while the bundle below carries
            // only its access token.
            app.setAFLAuthToken(response);

            bundle.putString(AccountManager.KEY_AUTHTOKEN, response.getAccessToken());
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, auth.getUsername());
            // The account type is a fixed string, and the password is stored under the custom key
            // USER_PASS next to the standard AccountManager keys.
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.talvolin.connekt.binnenvaart");
            bundle.putString("USER_PASS", auth.getPassword());
        } catch(RetrofitError e) {
            if(e.getCause() instanceof CertPathValidatorException) {
                Crashlytics.log("Certificate validation error: " + e.getMessage());
                throw new NoNetworkException("error_no_network");
            }
            else if(e.isNetworkError()) {
                throw new NoNetworkException("error_no_network");
            } else {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(e.getResponse().getBody().in()));
                StringBuilder total = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    total.append(line);
                }
                reader.close();

                String errorMessage = total.toString();
                Log.e("LoginResponse", errorMessage);

                try {
                    JSONObject errorResponse = new JSONObject(errorMessage);

                    // The banned check runs before the bad-credentials check, so a body with both
                    // markers yields BannedCredentialsException.
                    if (errorResponse.has("error_messages")) {
                        if (((JSONObject) errorResponse.get("error_messages")).has("username_banned")) {
                            throw new BannedCredentialsException("error_banned_credential");
                        }
                    }

                    if (errorResponse.has("error_description")) {
                        if (((String) errorResponse.get("error_description")).contains("incorrect")) {
                            throw new BadCredentialsException("error_bad_credential");
                        }
                    }
                } catch(JSONException jsonException) {
                }

                // Any error body without either marker, or one that is not JSON, is reported as a
                // network error.
                throw new NoNetworkException("error_no_network");
            }
        }

        return bundle;
    }

    /**
     * Overrides the superclass accessor so the request token comes from the auth reference given
     * to the constructor.
     */
    @Override
    public String getRequestAuthToken() {
        return auth.getRequestAuthToken();
    }
}
