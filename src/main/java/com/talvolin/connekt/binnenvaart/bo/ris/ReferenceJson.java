package com.talvolin.connekt.binnenvaart.bo.ris;

import com.google.gson.annotations.SerializedName;

/**
 * Common part of the river-information answers: the total number of rows matching the request,
 * counted before paging, so callers know whether more pages remain.
 */
public class ReferenceJson {

    @SerializedName("numrows")
    private int numRows;

    public int getNumRows() {
        return numRows;
    }
}
