/*
 * A page of the voyage flow that writes its inputs into the voyage.
 */
package com.talvolin.connekt.binnenvaart.fragments;

public interface VoyageFragment {
    public void saveVoyageData();
}
