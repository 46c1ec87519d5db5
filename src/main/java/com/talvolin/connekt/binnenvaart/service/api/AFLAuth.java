/*
 * Declares the account service's REST endpoints as a Retrofit interface. It covers an OAuth token
 * call plus account, vessel and trip calls keyed by an account id in the path. Each method takes
 * the authorization header as an explicit argument, so every caller builds the full header value
 * per call; the request classes use "Bearer " plus the stored token. The methods return their
 * results directly, so each call blocks its thread, which is why they run inside SpiceRequests.
 */
package com.talvolin.connekt.binnenvaart.service.api;

import com.talvolin.connekt.binnenvaart.bo.Ship;
import com.talvolin.connekt.binnenvaart.bo.Skipper;
import com.talvolin.connekt.binnenvaart.bo.afl.PostShip;
import com.talvolin.connekt.binnenvaart.bo.afl.PostVoyage;
import com.talvolin.connekt.binnenvaart.bo.afl.PutVoyage;
import com.talvolin.connekt.binnenvaart.bo.afl.ResponseVoyage;
import com.talvolin.connekt.binnenvaart.bo.auth.AFLAuthToken;
import com.talvolin.connekt.binnenvaart.bo.auth.AFLBasicAuth;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface AFLAuth {

    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /**
     * Name of the {id} path placeholder that each account-scoped endpoint fills with the account
     * (skipper) id.
     */
    public static final String ID = "id";
    /**
     * Header used for the per-call credential; the argument is the whole header value, e.g.
     * "Bearer abc", not the bare token.
     */
    public static final String AUTHORIZATION = "authorization";

    @POST("/oauth/token") AFLAuthToken login(@Body AFLBasicAuth content, @Header(AUTHORIZATION) String auth);

    @PUT("/v1/accounts") Skipper addSkipper(@Body Skipper skipper, @Header(AUTHORIZATION) String auth);

    @PUT("/v1/accounts/{id}") Skipper updateSkipper(@Path(ID) int skipperId, @Body Skipper skipper, @Header(AUTHORIZATION) String auth);

    @GET("/v1/accounts") Skipper getSkipper(@Header(AUTHORIZATION) String auth);

    @GET("/v1/accounts/{id}/vessels") Ship.List getShips(@Path(ID) int skipperId, @Header(AUTHORIZATION) String auth);

    @PUT("/v1/accounts/{id}/vessels") Ship updateShip(@Path(ID) int skipperId, @Body Ship ship, @Header(AUTHORIZATION) String auth);

    @POST("/v1/accounts/{id}/vessels") Ship addShip(@Path(ID) int skipperId, @Body PostShip ship, @Header(AUTHORIZATION) String auth);

    /**
     * Returns the raw Response rather than a mapped type; DeleteShipSpiceRequest discards it and
     * treats a normal return as success.
     */
    @DELETE("/v1/accounts/{id}/vessels/{shipId}") Response deleteShip(@Path(ID) int skipperId, @Path("shipId") int shipId, @Header(AUTHORIZATION) String auth);

    @POST("/v1/accounts/{id}/trips") ResponseVoyage addVoyage(@Path(ID) int skipperId, @Body PostVoyage voyage, @Header(AUTHORIZATION) String auth);

    /**
     * Sends the caller's ETag as If-None-Match so the server can answer 304 for unchanged trips;
     * the raw Response lets a caller run checkHttpStatusCode, which turns 304 into
     * ApiNothingToUpdateException.
     */
    @GET("/v1/accounts/{id}/trips/") Response getVoyages(@Path(ID) int skipperId, @Header(AUTHORIZATION) String auth, @Header("If-None-Match") String etag);

    /**
     * Cancelling is a PUT of a PutVoyage body onto the trip path, distinct from deleteVoyage's
     * DELETE of the same path.
     */
    @PUT("/v1/accounts/{id}/trips/{tripId}") ResponseVoyage cancelVoyage(@Path(ID) int skipperId, @Path("tripId") int tripId, @Body PutVoyage voyage, @Header(AUTHORIZATION) String auth);

    @DELETE("/v1/accounts/{id}/trips/{tripId}") Response deleteVoyage(@Path(ID) int skipperId, @Path("tripId") int tripId, @Header(AUTHORIZATION) String auth);

}
