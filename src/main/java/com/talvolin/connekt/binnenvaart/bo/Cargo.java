/*
 * Gson payload pairing a goods remote id, sent as "good_id", with a tonnage.
 */
package com.talvolin.connekt.binnenvaart.bo;

import com.google.gson.annotations.SerializedName;

public class Cargo {

    @SerializedName("good_id")
    private int goodRemoteId;

    private double tonnage;

    public Cargo() {
    }

    /**
     * Tonnage is copied from weightTne. Goods built from a cursor or the four-argument constructor
     * leave weightTne at 0.0, giving zero tonnage.
     */
    public Cargo(Goods good) {
        goodRemoteId = good.getRemoteId();
        tonnage = good.getWeightTne();
    }

    public int getGoodRemoteId() {
        return goodRemoteId;
    }

    public double getTonnage() {
        return tonnage;
    }

    public void setGoodRemoteId(int goodRemoteId) {
        this.goodRemoteId = goodRemoteId;
    }

    public void setTonnage(double tonnage) {
        this.tonnage = tonnage;
    }
}
