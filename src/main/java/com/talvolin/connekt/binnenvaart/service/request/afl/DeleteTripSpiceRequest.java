/*
 * Deletes a trip of an account with the stored auth token. It returns true when the DELETE
 * completes and null, without calling the server, when no token is stored. Every RetrofitError
 * becomes NoNetworkException, so the server's error body is never read.
 */
package com.talvolin.connekt.binnenvaart.service.request.afl;

import android.content.Context;

import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.service.api.AFLAuth;
import com.talvolin.connekt.binnenvaart.service.exception.NoNetworkException;
import com.talvolin.connekt.binnenvaart.service.request.AFLRetrofitSpiceRequest;
import com.crashlytics.android.Crashlytics;

import java.security.cert.CertPathValidatorException;

import retrofit.RetrofitError;

public class DeleteTripSpiceRequest extends AFLRetrofitSpiceRequest<Boolean, AFLAuth> {

    private static final String TAG = DeleteTripSpiceRequest.class.getSimpleName();

    private int skipperId;
    private int tripId;
    private Context context;

    public DeleteTripSpiceRequest(int skipperId, int tripId, Context context) {
        super(Boolean.class, AFLAuth.class);
        this.skipperId = skipperId;
        this.tripId = tripId;
        this.context = context;
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        // Null, not false, signals that no token was available.
        Boolean result = null;

        String token = BinnenvaartApp.getAuthToken(context);
        if (token != null && !token.isEmpty()) {
            try {
                // The raw Response is ignored; completing without a RetrofitError is taken as
                // success.
                getService().deleteVoyage(skipperId, tripId, "Bearer "+token);
                result = true;
            } catch (RetrofitError ex) {
                if (ex.getCause() instanceof CertPathValidatorException) {
                    Crashlytics.log("Certificate validation error: " + ex.getMessage());
                    throw new NoNetworkException("error_no_network");
                }
                // Both branches throw the same exception, so an HTTP 404 for an unknown trip
                // reaches callers as a network error.
                if (ex.isNetworkError()) {
                    throw new NoNetworkException("error_no_network");
                } else {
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
