package com.talvolin.connekt.binnenvaart.service.request.afl;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.util.Log;

import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.bo.Ship;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.connekt.binnenvaart.service.api.AFLAuth;
import com.talvolin.connekt.binnenvaart.service.exception.NoNetworkException;
import com.talvolin.connekt.binnenvaart.service.request.AFLRetrofitSpiceRequest;
import com.crashlytics.android.Crashlytics;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.cert.CertPathValidatorException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * GetShipsSpiceRequest is used to get a list of all ships for a user.
 */
public class GetShipsSpiceRequest
		extends AFLRetrofitSpiceRequest<Boolean, AFLAuth> {
	
	private static final String TAG = GetShipsSpiceRequest.class.getSimpleName();
	private Context context;
	private int skipperId;
	
	public GetShipsSpiceRequest(int skipperId, Context context){
		super(Boolean.class, AFLAuth.class);
		
		this.context = context;
		this.skipperId = skipperId;
	}

	/**
	 * Makes a call to the AFL API to load a list of ships for the user
	 * and replaces the stored ships with them.
	 *
	 * @return true when the ships were stored, null when there is no auth token
	 * @throws Exception
	 */
	@Override
	public Boolean loadDataFromNetwork() throws Exception {
		String token = BinnenvaartApp.getAuthToken(context);
		Boolean result = null;

		if (token != null && !token.isEmpty()) {
			// The list is fetched before the stored ships are deleted, so a failed request throws
			// before any stored ship is removed.
			try {
				//Search API for all ships for the user
				Ship.List responseShipList = getService().getShips(skipperId, "Bearer " + token);
				
				//Remove all old ships
				context.getContentResolver().delete(BinnenvaartContentProvider.ShipContract.CONTENT_URI, null, null);

				//Insert the list of ships into the database
				ArrayList<ContentProviderOperation> shipList = new ArrayList<>();
				
				// An empty response still clears the table and applies an empty batch, so the user
				// ends up with no stored ships.
				for (Ship s : responseShipList) {
					shipList.add(
							ContentProviderOperation.newInsert(BinnenvaartContentProvider.ShipContract.CONTENT_URI)
									.withValues(s.toContentValues())
									.build()
					);
				}

				// The authority string must match the provider's registered authority. Exceptions
				// from this batch are not RetrofitError, so they pass the catch below after the
				// delete has already run.
				context.getContentResolver().applyBatch("connekt.binnenvaart.db.BinnenvaartContentProvider", shipList);
				
				result = true;
				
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
					String errorMessage = total.toString();
					Log.e("AddShipResponse", errorMessage);

					try {
						// A body that is not JSON ends in the generic no-network error below.
						JSONObject errorResponse = new JSONObject(errorMessage);

						if (errorResponse.has("error_description")) {
							String errorDescription = (String) errorResponse.get("error_description");

							// The match is a case-sensitive substring test.
							if (errorDescription.contains("Not authorized") == true) {
								//Throw an exception and inform the user
								throw new SpiceException("error_bad_credential");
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

		// Null here means no token was available and nothing was changed.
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
