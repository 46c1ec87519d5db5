/*
 * Deletes one vessel of an account with the stored auth token. It returns true once the DELETE
 * returns and null when no token is stored. Failures map to exception types differently from the
 * add requests. Only a certificate failure yields NoNetworkException, while network errors and
 * HTTP errors yield plain SpiceExceptions told apart by message.
 */
package com.talvolin.connekt.binnenvaart.service.request.afl;

import android.content.Context;
import android.util.Log;

import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.service.api.AFLAuth;
import com.talvolin.connekt.binnenvaart.service.exception.NoNetworkException;
import com.talvolin.connekt.binnenvaart.service.request.AFLRetrofitSpiceRequest;
import com.crashlytics.android.Crashlytics;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.cert.CertPathValidatorException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class DeleteShipSpiceRequest extends AFLRetrofitSpiceRequest<Boolean, AFLAuth> {

    private static final String TAG = DeleteShipSpiceRequest.class.getSimpleName();

    private Context context;
    /**
     * Path ids for the account and the vessel to remove; both go into the DELETE URL.
     */
    private int skipperId;
    private int shipId;

    public DeleteShipSpiceRequest(int skipperId, int shipId, Context context) {
        super(Boolean.class, AFLAuth.class);
        this.context = context;
        this.skipperId = skipperId;
        this.shipId = shipId;
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        Boolean result = null;

        String token = BinnenvaartApp.getAuthToken(context);
        if (token != null && !token.isEmpty()) {
            try {
                // The returned Response is discarded; reaching the next line without a
                // RetrofitError is what counts as success.
                getService().deleteShip(skipperId, shipId, "Bearer "+token);
                result = true;
            } catch (RetrofitError ex) {
                if (ex.getCause() instanceof CertPathValidatorException) {
                    Crashlytics.log("Certificate validation error: " + ex.getMessage());
                    throw new NoNetworkException("error_no_network");
                }
                if (ex.isNetworkError()) {
                    // A plain SpiceException, so a catch for NoNetworkException does not see this
                    // case; callers tell it apart by its message.
                    throw new SpiceException("error_no_network");
                } else {
                    BufferedReader r = new BufferedReader(new InputStreamReader(ex.getResponse().getBody().in()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    String errorResult = stringBuilder.toString();

                    Log.e("DeleteShipResponse", errorResult);

                    try {
                        JSONObject response = new JSONObject(errorResult);
                        // Matches "Not authorized" rather than "incorrect", and throws a plain
                        // SpiceException with the bad-credential message instead of
                        // BadCredentialsException. It escapes the JSONException catch because it
                        // is a different type.
                        if (response.has("error_description") && ((String)response.get("error_description")).contains("Not authorized")) {
                            throw new SpiceException("error_bad_credential");
                        }
                    } catch (JSONException e) {
                        // Body is not JSON; fall through to the generic error
                    }

                    // Bodies that are not JSON and unmatched JSON both end here.
                    throw new SpiceException("error_no_network");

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
