// Stand-in for Google Maps' VisibleRegion (com.google.android.gms.maps.model), written from this app's callers.
package com.google.android.gms.maps.model;

/** The corners of the part of the world the map view shows; "far" is the top edge, "near" the bottom. */
public final class VisibleRegion {

    public final LatLng nearLeft;
    public final LatLng nearRight;
    public final LatLng farLeft;
    public final LatLng farRight;

    public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.farRight = farRight;
    }
}
