/*
 * Creates an account on the server with the stored auth token and returns the server's Skipper. It
 * translates Retrofit failures into the app's SpiceException types. The request reads the token
 * through BinnenvaartApp at run time and calls addSkipper. On an HTTP error it reads the whole
 * error body to look for a credential message.
 */
package com.talvolin.connekt.binnenvaart.service.request.afl;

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

public class AddAccountSpiceRequest extends AFLRetrofitSpiceRequest<Skipper, AFLAuth> {

    private static final String TAG = AddAccountSpiceRequest.class.getSimpleName();

    /**
     * Sent unchanged as the request body.
     */
    private Skipper skipper;
    /**
     * Used only to look up the stored auth token.
     */
    private Context context;

    public AddAccountSpiceRequest(Skipper skipper, Context context) {
        super(Skipper.class, AFLAuth.class);
        this.skipper = skipper;
        this.context = context;
    }

    /**
     * Returns null without calling the server when no auth token is stored. Certificate and
     * network failures, and errors that carry no body, become NoNetworkException. An error_description containing "incorrect"
     * becomes BadCredentialsException. Any other error body becomes NoNetworkException.
     */
    @Override
    public Skipper loadDataFromNetwork() throws Exception {
        Skipper result = null;

        String token = BinnenvaartApp.getAuthToken(context);
        if (token != null && !token.isEmpty()) {
            try {
                result = getService().addSkipper(skipper, "Bearer "+token);
            } catch (RetrofitError ex) {
                // Checked before the generic network test so certificate failures leave a
                // Crashlytics log line; both paths throw the same exception.
                if (ex.getCause() instanceof CertPathValidatorException) {
                    Crashlytics.log("Certificate validation error: " + ex.getMessage());
                    throw new NoNetworkException("error_no_network");
                }
                if (ex.isNetworkError() || ex.getResponse() == null || ex.getResponse().getBody() == null) {
                    throw new NoNetworkException("error_no_network");
                } else {
                    // Reads the error body line by line; readLine drops line breaks, so a
                    // multi-line JSON body is joined and still parses.
                    BufferedReader r = new BufferedReader(new InputStreamReader(ex.getResponse().getBody().in()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    r.close();
                    String errorResult = stringBuilder.toString();

                    // The raw body is logged before parsing, so even bodies that are not JSON show
                    // up in logcat.
                    Log.e("LoginResponse", errorResult);

                    try {
                        JSONObject response = new JSONObject(errorResult);
                        // The BadCredentialsException thrown here is not a JSONException, so it
                        // escapes the catch below. For example, {"error_description":"Password
                        // incorrect"} ends here, while {"error":"x"} falls through.
                        if (response.has("error_description") && ((String)response.get("error_description")).contains("incorrect")) {
                            throw new BadCredentialsException("error_bad_credential");
                        }
                    } catch (JSONException e) {
                        // Body is not JSON; fall through to the generic error
                    }

                    // Reached both for bodies that are not JSON and for JSON without a matching
                    // description.
                    throw new NoNetworkException("error_no_network");

                }
            }
        }

        return result;
    }

    @Override
    public String getUniqueKey() {
        return null;
    }
}
