// Stand-in for android-maps-extensions' ClusterOptions (com.androidmapsextensions), written from this app's callers.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;

/** The look of a cluster marker: its icon and anchor (default: the icon's centre). */
public class ClusterOptions {

    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 0.5f;

    public ClusterOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public ClusterOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }
}
