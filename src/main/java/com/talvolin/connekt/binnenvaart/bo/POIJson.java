/*
 * Wraps a JSON response whose geo array Gson reads into a POI.List returned by getPOIs.
 */
package com.talvolin.connekt.binnenvaart.bo;

import com.talvolin.connekt.binnenvaart.bo.ris.ReferenceJson;
import com.google.gson.annotations.SerializedName;

public class POIJson extends ReferenceJson {

    @SerializedName("geo")
    private POI.List poiList;

    public POIJson() {
    }

    public POI.List getPOIs() {
        return poiList;
    }
}
