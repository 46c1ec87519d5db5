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

/**
 * UpdateAccountSpiceRequest is used to update the accounts information.
 */
public class UpdateAccountSpiceRequest
		extends AFLRetrofitSpiceRequest<Skipper, AFLAuth> {

	private static final String TAG = UpdateAccountSpiceRequest.class.getSimpleName();
	private Skipper skipper;
	private Context context;

	public UpdateAccountSpiceRequest(Skipper skipper, Context context) {
		super(Skipper.class, AFLAuth.class);

		this.skipper = skipper;
		this.context = context;
	}

	/**
	 * Updates the users account at the AFL API.
	 *
	 * @return Skipper the updated account, null when there is no auth token
	 * @throws Exception
	 */
	@Override
	public Skipper loadDataFromNetwork() throws Exception {
		String token = BinnenvaartApp.getAuthToken(context);
		Skipper result = null;

		if (token != null && !token.isEmpty()) {
			try {
				// The id in the path is taken from the skipper object that is also sent as the
				// body.
				result = getService().updateSkipper(skipper.getSkipperId(), skipper, "Bearer " + token);
			} catch (RetrofitError ex) {
				//Check if the exception had a certificate error.
				if (ex.getCause() instanceof CertPathValidatorException) {
					//Log the error to Crashlytics and throw a NoNetworkException
					Crashlytics.log("Certificate validation error: " + ex.getMessage());
					throw new NoNetworkException("error_no_network");
				}

				//If the exception was not caused by a certificate error.
				if (ex.isNetworkError()) {
					//Throw a exception and inform the user
					throw new NoNetworkException("error_no_network");
				} else {
					//Parse the error resonse
					BufferedReader r = new BufferedReader(new InputStreamReader(ex.getResponse().getBody().in()));
					// readLine drops line breaks, so the lines are joined without separators; a
					// JSON body still parses.
					StringBuilder total = new StringBuilder();
					String line;
					while ((line = r.readLine()) != null) {
						total.append(line);
					}
					String errorMessage = total.toString();
					Log.e("LoginResponse", errorMessage);
					
					try {
						// A body that is not JSON ends in the generic no-network error below.
						JSONObject errorResponse = new JSONObject(errorMessage);
						
						if (errorResponse.has("error_description")) {
							String errorDescription = (String) errorResponse.get("error_description");
							
							// A case-sensitive substring test. The BadCredentialsException is not
							// a JSONException, so it leaves this method instead of being
							// swallowed.
							if (errorDescription.contains("incorrect") == true) {
								//Throw an exception and inform the user
								throw new BadCredentialsException("error_bad_credential");
							}
						}
						
					} catch (JSONException e) {
						//Do nothing
					}
					//Throw an exception and inform the user
					throw new NoNetworkException("error_no_network");
				}
			}
		}

		// Null here means no token was available and no request was made.
		return result;
	}

	/**
	 * RoboSpice uses this for duplicate detection.
	 *
	 * @return null
	 */
	@Override
	public String getUniqueKey() {
		return null;
	}
}
