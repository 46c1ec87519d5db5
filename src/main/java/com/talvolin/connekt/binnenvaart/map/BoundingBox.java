package com.talvolin.connekt.binnenvaart.map;

import com.google.gson.annotations.SerializedName;

/**
 * Area of a river-information request, in degrees, sent as the request's geometry.
 */
public class BoundingBox {

    @SerializedName("min_lat")
    private double minLatitude;

    @SerializedName("min_lon")
    private double minLongitude;

    @SerializedName("max_lat")
    private double maxLatitude;

    @SerializedName("max_lon")
    private double maxLongitude;

    /**
     * @param southWest the minimum corner
     * @param northEast the maximum corner
     */
    public BoundingBox(GeoLocation southWest, GeoLocation northEast) {
        minLatitude = southWest.getLatitudeInDegrees();
        minLongitude = southWest.getLongitudeInDegrees();
        maxLatitude = northEast.getLatitudeInDegrees();
        maxLongitude = northEast.getLongitudeInDegrees();
    }
}
