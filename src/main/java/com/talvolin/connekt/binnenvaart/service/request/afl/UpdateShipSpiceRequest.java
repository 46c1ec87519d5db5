package com.talvolin.connekt.binnenvaart.service.request.afl;

import android.content.Context;
import android.util.Log;

import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.bo.Ship;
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

/**
 * UpdateShipSpiceRequest is used to update a ships information.
 */
public class UpdateShipSpiceRequest 
		extends AFLRetrofitSpiceRequest<Ship, AFLAuth> {
	
	private static final String TAG = UpdateShipSpiceRequest.class.getSimpleName();
	private Context context;
	private int skipperId;
	private Ship ship;
	
	public UpdateShipSpiceRequest(Ship ship, int skipperId, Context context){
		super(Ship.class, AFLAuth.class);
		
		this.context = context;
		this.ship = ship;
		this.skipperId = skipperId;
	}

	/**
	 * Makes a call to the AFL API to update a ship.
	 *
	 * @return Ship the updated ship, null when there is no auth token
	 * @throws Exception of type SpiceException
	 */
	@Override
	public Ship loadDataFromNetwork() throws Exception {
		String token = BinnenvaartApp.getAuthToken(context);
		Ship result = null;

		//Check if we have an auth token available
		if (token != null && !token.isEmpty()) {
			try {
				// The skipper id goes into the request path and the ship goes into the body.
				result = getService().updateShip(skipperId, ship, "Bearer "+ token);
				
			} catch (RetrofitError ex) {
				//Check if the exception had a certificate error.
				if (ex.getCause() instanceof CertPathValidatorException) {
					//Log the error and throw a NoNetworkException
					Crashlytics.log("Certificate validation error: " + ex.getMessage());
					// A certificate failure is shown to the user as the no-network error.
					throw new NoNetworkException("error_no_network");
				}

				//If the exception was not caused by a certificate error.
				if (ex.isNetworkError()) {
					//Throw a exception and inform the user
					throw new SpiceException("error_no_network");
				} else {
					//Parse the error response
					BufferedReader r = new BufferedReader(new InputStreamReader(ex.getResponse().getBody().in()));
					// readLine drops line breaks, so the lines are joined without separators; a
					// JSON body still parses.
					StringBuilder total = new StringBuilder();
					String line;
					while ((line = r.readLine()) != null) {
						total.append(line);
					}
					r.close();
					String errorMessage = total.toString();
					Log.e("AddShipResponse", errorMessage);

					try {
						// A body that is not JSON ends in the generic no-network error below.
						JSONObject mainObject = new JSONObject(errorMessage);

						if (mainObject.has("error_description")) {
							String errorDescription = (String) mainObject.get("error_description");

							//Throw a exception if no authentication
							if (errorDescription.contains("Not authorized") == true) {
								//Throw an exception and return an error to the user
								throw new SpiceException("error_bad_credential");
							}
						}
						// The authorization check runs first, so when both errors are present the
						// bad-credential error wins.
						if (mainObject.has("error_messages")) {
							// has() tests for a key named "already exists" inside error_messages,
							// not for a message text.
							JSONObject errorDetails = (JSONObject) mainObject.get("error_messages");

							//Check if the ship has already been added once
							if (errorDetails.has("already exists")) {
								//Throw an exception and return an error to the user
								throw new SpiceException("error_ship_already_exists");
							}
						}

					} catch (JSONException e) {
						//Do nothing
					}
					//Throw an exception and inform the user
					throw new SpiceException("error_no_network");
				}
			}
		}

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
