/*
 * Adds a vessel to an account on the server and returns the created Ship, mapping Retrofit
 * failures to the app's exceptions. With no stored token it returns null without calling the
 * server. Error bodies are read in full and parsed as JSON to choose between bad-credential,
 * duplicate-vessel and generic network errors.
 */
package com.talvolin.connekt.binnenvaart.service.request.afl;

import android.content.Context;
import android.util.Log;

import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.bo.Ship;
import com.talvolin.connekt.binnenvaart.bo.afl.PostShip;
import com.talvolin.connekt.binnenvaart.service.api.AFLAuth;
import com.talvolin.connekt.binnenvaart.service.exception.BadCredentialsException;
import com.talvolin.connekt.binnenvaart.service.exception.NoNetworkException;
import com.talvolin.connekt.binnenvaart.service.request.AFLRetrofitSpiceRequest;
import com.crashlytics.android.Crashlytics;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.cert.CertPathValidatorException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class AddShipSpiceRequest extends AFLRetrofitSpiceRequest<Ship, AFLAuth> {

    private static final String TAG = AddShipSpiceRequest.class.getSimpleName();

    private PostShip ship;
    /**
     * Fills the account id placeholder in the vessels path.
     */
    private int skipperId;
    private Context context;

    public AddShipSpiceRequest(PostShip ship, int skipperId, Context context) {
        super(Ship.class, AFLAuth.class);
        this.context = context;
        this.ship = ship;
        this.skipperId = skipperId;
    }

    @Override
    public Ship loadDataFromNetwork() throws Exception {
        Ship result = null;

        String token = BinnenvaartApp.getAuthToken(context);
        if (token != null && !token.isEmpty()) {
            try {
                result = getService().addShip(skipperId, ship, "Bearer "+token);
            } catch (RetrofitError ex) {
                // Checked first so certificate failures are logged to Crashlytics; the outcome
                // matches the network-error branch.
                if (ex.getCause() instanceof CertPathValidatorException) {
                    Crashlytics.log("Certificate validation error: " + ex.getMessage());
                    throw new NoNetworkException("error_no_network");
                }
                if (ex.isNetworkError()) {
                    throw new NoNetworkException("error_no_network");
                } else {
                    // On a non-network error the full error body is read into one string; line
                    // breaks are dropped, which JSON parsing tolerates.
                    BufferedReader r = new BufferedReader(new InputStreamReader(ex.getResponse().getBody().in()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    String errorResult = stringBuilder.toString();

                    Log.e("AddShipResponse", errorResult);

                    try {
                        JSONObject response = new JSONObject(errorResult);
                        // error_description is checked before error_messages, so a body matching
                        // both yields BadCredentialsException.
                        if (response.has("error_description") && ((String)response.get("error_description")).contains("incorrect")) {
                            throw new BadCredentialsException("error_bad_credential");
                        } else if (response.has("error_messages") && ((JSONArray)response.get("error_messages")).getString(0).contains("already exists")) {
                            throw new SpiceException("error_ship_already_exists");
                        }
                    } catch (JSONException e) {
                        // Body is not JSON; fall through to the generic error
                    }

                    // Any body not matched above, JSON or not, ends as a generic network error.
                    throw new NoNetworkException("error_no_network");

                }
            }
        }

        // Null only when no token was stored.
        return result;
    }

    @Override
    public String getUniqueKey() {
        return null;
    }
}
