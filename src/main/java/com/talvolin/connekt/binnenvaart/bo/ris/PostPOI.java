package com.talvolin.connekt.binnenvaart.bo.ris;

import com.talvolin.connekt.binnenvaart.map.BoundingBox;
import com.google.gson.annotations.SerializedName;

/**
 * Request body of the objects call: the POIs whose RIS index equals risIndex.
 */
public class PostPOI extends PostReference {

    @SerializedName("risindex")
    private String risIndex;

    public PostPOI(String client, String country, boolean details, BoundingBox geometry, int count, int offset) {
        super(client, country, details, geometry, count, offset);
    }

    public void setRisIndex(String risIndex) {
        this.risIndex = risIndex;
    }
}
