package com.talvolin.connekt.binnenvaart.bo.ris;

import com.talvolin.connekt.binnenvaart.map.BoundingBox;

/**
 * Request body of the messages call: the messages with a location inside geometry.
 */
public class PostMessages extends PostReference {

    public PostMessages(String client, String country, boolean details, BoundingBox geometry, int count, int offset) {
        super(client, country, details, geometry, count, offset);
    }
}
