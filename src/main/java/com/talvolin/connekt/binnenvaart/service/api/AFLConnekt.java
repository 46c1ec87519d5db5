/*
 * Declares two Retrofit POST calls to one JSON web-service route that differ only by the view
 * query parameter: objects yields POI data and messages yields messages.
 */
package com.talvolin.connekt.binnenvaart.service.api;

import com.talvolin.connekt.binnenvaart.bo.MessageJson;
import com.talvolin.connekt.binnenvaart.bo.POIJson;
import com.talvolin.connekt.binnenvaart.bo.ris.PostMessages;
import com.talvolin.connekt.binnenvaart.bo.ris.PostPOI;

import retrofit.http.Body;
import retrofit.http.POST;

/**
 * AFL for Connekt
 */

public interface AFLConnekt {

    @POST("/index.php?option=com_ws&format=json&view=objects") POIJson poi(@Body PostPOI postPOI);

    @POST("/index.php?option=com_ws&format=json&view=messages") MessageJson messages(@Body PostMessages postMessages);
}
