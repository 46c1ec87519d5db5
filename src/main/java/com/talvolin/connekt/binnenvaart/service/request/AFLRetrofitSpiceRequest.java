/*
 * Base class for the app's Retrofit SpiceRequests. A subclass passes its result type and Retrofit
 * interface to the constructor, calls getService() in loadDataFromNetwork, and sends a Bearer
 * authorization header. checkHttpStatusCode turns the status of a raw Response into true, false or
 * a typed ApiException.
 */
package com.talvolin.connekt.binnenvaart.service.request;

import com.talvolin.commons.api.ApiBadGatewayException;
import com.talvolin.commons.api.ApiException;
import com.talvolin.commons.api.ApiMethodNotAllowedException;
import com.talvolin.commons.api.ApiNothingToUpdateException;
import com.talvolin.commons.api.ApiResourceNotFoundException;
import com.talvolin.commons.api.ApiServerDownException;
import com.talvolin.commons.api.ApiUnauthorizedException;
import com.talvolin.commons.api.pojo.Etag;
import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.octo.android.robospice.retry.RetryPolicy;

import retrofit.client.Response;

public abstract class AFLRetrofitSpiceRequest<B, T> extends RetrofitSpiceRequest<B, T> {


    public static final int HTTP_STATUS_KO_UNAUTHORIZED = 401;
    public static final int HTTP_STATUS_KO_FORBIDDEN = 403;
    public static final int HTTP_STATUS_KO_SERVER_DOWN = 500;
    public static final int HTTP_STATUS_KO_NOT_FOUND = 404;
    public static final int HTTP_STATUS_KO_METHOD_NOT_ALLOWED = 405;
    public static final int HTTP_STATUS_KO_BAD_REQUEST = 400;
    public static final int HTTP_STATUS_KO_BAD_GATEWAY = 502;
    public static final int HTTP_STATUS_OK = 200;
    public static final int HTTP_STATUS_OK_CREATED = 201;
    public static final int HTTP_STATUS_OK_NO_CONTENT = 204;
    public static final int HTTP_STATUS_OK_NOTHING_CHANGED = 304;
    public static final int HTTP_STATUS_OK_PAGINATION = 206;

    /**
     * Zero retries; the 5000 ms delay would matter only with a positive retry count.
     */
    protected RetryPolicy noRetryPolicy = new RetryPolicy() {
        @Override
        public int getRetryCount() {
            return 0;
        }

        @Override
        public void retry(SpiceException e) {

        }

        @Override
        public long getDelayBeforeRetry() {
            return 5000;
        }

    };


    /**
     * clazz is the result type and retrofitedInterfaceClass the interface that getService()
     * implements, e.g. Skipper.class and AFLAuth.class.
     */
    public AFLRetrofitSpiceRequest(Class clazz, Class retrofitedInterfaceClass) {
        super(clazz, retrofitedInterfaceClass);
    }

    /**
     * Every subclass shown returns null.
     */
    public abstract String getUniqueKey();

    /**
     * Reads the token from the app singleton when this is called, not when the request is built.
     */
    public String getRequestAuthToken() {
        return "Bearer " + BinnenvaartApp.getInstance().getAuthenticationToken();
    }

    public String getRequestAuthToken(String token) {
        return "Bearer " + token;
    }

    /***
     * Check HTTP status code
     *
     * @param response HTTP response
     * @return boolean regarding if status is correct
     */
    protected boolean checkHttpStatusCode(Response response, Etag etag) throws ApiException {

        // A missing response is reported as server down, labelled 504, instead of returning false.
        if (null == response) {
            throw new ApiServerDownException("Status: 504");
        }

        switch (response.getStatus()) {

            // 20X
            case HTTP_STATUS_OK_CREATED:
            case HTTP_STATUS_OK_NO_CONTENT:
            case HTTP_STATUS_OK:
            case HTTP_STATUS_OK_PAGINATION:
                // Only 200, 201, 204 and 206 return true; 304 is handled below because it throws.
                return true;

            case HTTP_STATUS_OK_NOTHING_CHANGED:
                // 304 means the sent ETag still matches; it is signalled by an exception, not by a
                // return value.
                throw new ApiNothingToUpdateException("304: Same etag");

            // Unauthorized
            case HTTP_STATUS_KO_UNAUTHORIZED:
                throw new ApiUnauthorizedException("Unauthorized");
            // 403 maps to the same exception as 401, so callers cannot tell the two apart by type.
            case HTTP_STATUS_KO_FORBIDDEN:
                throw new ApiUnauthorizedException("Unauthorized");

            case HTTP_STATUS_KO_NOT_FOUND:
                throw new ApiResourceNotFoundException("Not found");

            case HTTP_STATUS_KO_METHOD_NOT_ALLOWED:
                throw new ApiMethodNotAllowedException("Method not allowed");

            case HTTP_STATUS_KO_SERVER_DOWN:
                throw new ApiServerDownException("Status: 500");

            case HTTP_STATUS_KO_BAD_GATEWAY:
                throw new ApiBadGatewayException("Status: 502");

            // 400 and any unlisted status, e.g. 503, return false instead of throwing.
            case HTTP_STATUS_KO_BAD_REQUEST:
            default:
                return false;
        }
    }

}
