package com.talvolin.connekt.binnenvaart.service.request.afl;

import android.content.Context;

import com.talvolin.commons.api.ApiNothingToUpdateException;
import com.talvolin.commons.api.pojo.Etag;
import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.bo.afl.ResponseVoyage;
import com.talvolin.connekt.binnenvaart.service.api.AFLAuth;
import com.talvolin.connekt.binnenvaart.service.exception.NoNetworkException;
import com.talvolin.connekt.binnenvaart.service.request.AFLRetrofitSpiceRequest;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.security.cert.CertPathValidatorException;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * GetTripsSpiceRequest is used to get a list of all trips for a user.
 */
public class GetTripsSpiceRequest
		extends AFLRetrofitSpiceRequest<Boolean, AFLAuth> {
	
	private static final String TAG = GetTripsSpiceRequest.class.getSimpleName();
	private Context context;
	private int skipperId;
	private Etag etag;
	
	public GetTripsSpiceRequest(int skipperId, Context context){
		super(Boolean.class, AFLAuth.class);
		
		this.skipperId = skipperId;
		this.context = context;
		
		// The Etag is stored under the same string getUniqueKey returns, so changing that key
		// loses the saved Etag.
		etag = BinnenvaartApp
				.getInstance()
				.getEtag(getUniqueKey());
	}

	/**
	 * Makes a call to the AFL API to load a list of voyages for the user.
	 * Will get updated voyages by using the Etag.
	 *
	 * @return true when the voyages are up to date, null when there is no auth token
	 * @throws Exception
	 */
	@Override
	public Boolean loadDataFromNetwork() throws Exception {
		String token = BinnenvaartApp.getAuthToken(context);
		Boolean result = null;

		if (token != null && !token.isEmpty()) {
			try {
				//Search API for all voyages of the user
				Response response = getService().getVoyages(skipperId, "Bearer " + token, etag.getKey());
				
				Gson gson = new Gson();
				// The body is parsed and stored before the status is checked, so any successful
				// status updates the database.
				ResponseVoyage.ResponseVoyageList voyageList = gson.fromJson(new InputStreamReader(response.getBody().in()), ResponseVoyage.ResponseVoyageList.class);
				
				//Get the voyages and store them
				ResponseVoyage.insertVoyagesInDb(context, voyageList);

				//If there was a proper response, save the new Etag
				if (response.getStatus() == HTTP_STATUS_OK) {
					// Only a header named exactly "Etag" matches, and only the first one is saved.
					// Other success statuses keep the old Etag.
					for (Header header : response.getHeaders()) {
						if (header != null && header.getName() != null && header.getName().equals("Etag")) {
							etag.setKey(header.getValue());
							BinnenvaartApp.getInstance().saveEtag(etag);
							break;
						}
					}
				}
				
				result = true;
				
			} catch (RetrofitError ex) {
				//Check if the exception had a certificate error.
				if (ex.getCause() instanceof CertPathValidatorException) {
					//Log the error to Crashlytics and throw a NoNetworkException
					Crashlytics.log("Certificate validation error: " + ex.getMessage());
					throw new NoNetworkException("error_no_network");
				}

				if (ex.isNetworkError()) {
					throw new NoNetworkException("error_no_network");
				} else {
					//Check if there were no updates to be made
					try {
						// If this does not throw ApiNothingToUpdateException, the request always
						// ends in the no-network error below.
						checkHttpStatusCode(ex.getResponse(), etag);
					} catch (ApiNothingToUpdateException e) {
						//Nothing changed on the server, the stored voyages are up to date
						return true;
					}

					//Throw a NoNetworkException
					throw new NoNetworkException("error_no_network");
				}
			}
		}
		
		return result;
	}

	/**
	 * RoboSpice uses this for duplicate detection
	 *
	 * @return "get_trips"
	 */
	@Override
	public String getUniqueKey() {
		// This key also names the stored Etag.
		return "get_trips";
	}
}
