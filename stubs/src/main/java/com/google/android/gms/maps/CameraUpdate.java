// Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps), written from this app's callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move, made by CameraUpdateFactory and applied by the map. */
public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** Stand-in internals: the camera after this move, starting from the current one. */
    public abstract CameraPosition applyTo(CameraPosition current);
}
