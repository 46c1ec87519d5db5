/*
 * Fetches the signed-in skipper's account details with the stored auth token and turns failed
 * calls into the app's own exceptions. loadDataFromNetwork reads the token through the context,
 * calls the service with a bearer header and returns the skipper; with no token it skips the call
 * and returns null. Certificate-path and network failures become NoNetworkException. An HTTP error
 * whose JSON error_description mentions "incorrect" becomes BadCredentialsException, and any other
 * error also ends as NoNetworkException.
 */
package com.talvolin.connekt.binnenvaart.service.request.auth;

import android.content.Context;
import android.util.Log;

import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.bo.Skipper;
import com.talvolin.connekt.binnenvaart.service.api.AFLAuth;
import com.talvolin.connekt.binnenvaart.service.exception.BadCredentialsException;
import com.talvolin.connekt.binnenvaart.service.exception.NoNetworkException;
import com.talvolin.connekt.binnenvaart.service.request.AFLRetrofitSpiceRequest;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.cert.CertPathValidatorException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class AccountDetailsSpiceRequest extends AFLRetrofitSpiceRequest<Skipper, AFLAuth> {

    private static final String TAG = AccountDetailsSpiceRequest.class.getSimpleName();
    /**
     * Only used to look up the stored auth token.
     */
    private Context context;

    public AccountDetailsSpiceRequest(Context context) {
        super(Skipper.class, AFLAuth.class);
        this.context = context;
    }

    @Override
    public String getUniqueKey() {
        return null;
    }

    @Override
    public Skipper loadDataFromNetwork() throws Exception {

        String authToken = BinnenvaartApp.getAuthToken(context);
        Skipper response = null;
        // A null or empty token means nothing is sent and the method returns null.
        if(authToken != null && !authToken.isEmpty()) {

            try {
                // The token is sent as a bearer credential, e.g. token abc becomes "Bearer abc".
                response = getService().getSkipper("Bearer " + authToken);
            } catch(RetrofitError e) {
                // A failed certificate-chain check is logged to the crash reporter but reaches the
                // caller the same way as lost connectivity.
                if(e.getCause() instanceof CertPathValidatorException) {
                    Crashlytics.log("Certificate validation error: " + e.getMessage());
                    throw new NoNetworkException("error_no_network");
                }
                else if(e.isNetworkError()) {
                    throw new NoNetworkException("error_no_network");
                } else {
                    // This is not a network failure, so the server answered; its error body is
                    // read line by line and joined without line breaks before parsing.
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

                        if (errorResponse.has("error_description")) {
                            if (((String) errorResponse.get("error_description")).contains("incorrect")) {
                                throw new BadCredentialsException("error_bad_credential");
                            }
                        }
                    } catch(JSONException jsonException) {
                    }

                    // Reached when the body is not JSON, has no error_description, or its text
                    // lacks "incorrect".
                    throw new NoNetworkException("error_no_network");
                }
            }
        }

        return response;
    }
}
