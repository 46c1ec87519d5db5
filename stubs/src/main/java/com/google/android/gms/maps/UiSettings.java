// Stand-in for Google Maps' UiSettings (com.google.android.gms.maps), written from this app's callers.
package com.google.android.gms.maps;

/** Which of the map's own controls are shown; the stand-in map draws none, it only keeps the choice. */
public final class UiSettings {

    private boolean zoomControlsEnabled = true;
    private boolean myLocationButtonEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
