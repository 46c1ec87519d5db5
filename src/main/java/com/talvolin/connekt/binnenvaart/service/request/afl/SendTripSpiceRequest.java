package com.talvolin.connekt.binnenvaart.service.request.afl;

import android.content.ContentValues;
import android.content.Context;

import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.bo.Skipper;
import com.talvolin.connekt.binnenvaart.bo.afl.PostVoyage;
import com.talvolin.connekt.binnenvaart.bo.afl.ResponseVoyage;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.connekt.binnenvaart.service.api.AFLAuth;
import com.talvolin.connekt.binnenvaart.service.exception.NoNetworkException;
import com.talvolin.connekt.binnenvaart.service.request.AFLRetrofitSpiceRequest;
import com.crashlytics.android.Crashlytics;

import java.security.cert.CertPathValidatorException;

import retrofit.RetrofitError;

/**
 * SendTripSpiceRequest is used to send a new trip to the server.
 */
public class SendTripSpiceRequest
		extends AFLRetrofitSpiceRequest<ResponseVoyage, AFLAuth> {
	
	private static final String TAG = SendTripSpiceRequest.class.getSimpleName();
	private Context context;
	private int skipperId;
	private PostVoyage voyage;
	
	public SendTripSpiceRequest(int skipperId, PostVoyage voyage, Context context){
		super(Skipper.class, AFLAuth.class);
		
		this.skipperId = skipperId;
		this.voyage = voyage;
		this.context = context;
	}

	/**
	 * Makes a call to the AFL API to add the voyage for the user.
	 *
	 * @return ResponseVoyage the added voyage, null when there is no auth token
	 * @throws Exception
	 */
	@Override
	public ResponseVoyage loadDataFromNetwork() throws Exception {
		String token = BinnenvaartApp.getAuthToken(context);
		ResponseVoyage result = null;

		if (token != null && !token.isEmpty()) {
			try {
				//From every trip made, update the ship time it last was used
				updateShipInDb();
				
				// The ship's timestamp is already updated here, so it stays updated even if this
				// call fails.
				result =  getService().addVoyage(skipperId, voyage, "Bearer " + token);
				
			} catch (RetrofitError ex) {
				//Check if the exception had a certificate error.
				if (ex.getCause() instanceof CertPathValidatorException) {
					//Log the error and throw a NoNetworkException
					Crashlytics.log("Certificate validation error: " + ex.getMessage());
					throw new NoNetworkException("error_no_network");
				}

				//If the exception was not caused by a certificate error.
				if (ex.isNetworkError()) {
					//Throw a exception and inform the user
					throw new NoNetworkException("error_no_network");
				} else {
					// Every non-certificate failure, including server error responses, maps to the
					// same no-network error.
					throw new NoNetworkException("error_no_network");
				}
			}
		}

		return result;
	}
	
	/**
	 * Sets the updated timestamp of the voyage's ship to the current time.
	 */
	private void updateShipInDb() {
		// The clause has one placeholder, bound to the single argument below.
		StringBuilder where = new StringBuilder();
		where.append("remote_id");
		where.append(" = ");
		where.append(" ? ");

		// Every ship row whose remote_id equals the vessel id is updated. No match updates nothing
		// and raises no error.
		String[] args = {Integer.toString(voyage.getVesselId())};

		//Update the ship with the current time
		ContentValues cv = new ContentValues();
		// Milliseconds since the epoch, as returned by System.currentTimeMillis.
		cv.put("updated", System.currentTimeMillis());
		
		context.getContentResolver().update(BinnenvaartContentProvider.ShipContract.CONTENT_URI, cv, where.toString(), args);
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
