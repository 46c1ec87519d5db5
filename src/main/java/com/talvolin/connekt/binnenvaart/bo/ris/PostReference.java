package com.talvolin.connekt.binnenvaart.bo.ris;

import com.talvolin.connekt.binnenvaart.map.BoundingBox;

/**
 * Common request body of the river-information calls. A count of 0 asks for all rows from offset,
 * otherwise at most count rows. A null geometry asks for no area limit.
 */
public class PostReference {

    private String client;

    private String country;

    private boolean details;

    private BoundingBox geometry;

    private int count;

    private int offset;

    protected PostReference(String client, String country, boolean details, BoundingBox geometry, int count, int offset) {
        this.client = client;
        this.country = country;
        this.details = details;
        this.geometry = geometry;
        this.count = count;
        this.offset = offset;
    }

    public BoundingBox getGeometry() {
        return geometry;
    }
}
