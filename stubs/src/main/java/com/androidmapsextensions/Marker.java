// Stand-in for android-maps-extensions' Marker (com.androidmapsextensions), written from this app's callers.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A marker on the map: a real one made by GoogleMap.addMarker, carrying any data, or a cluster
 * marker the map makes for a group of real ones (at their mean position, with no data). Stand-in
 * aid: getIcon() lets tests read which image the marker has.
 */
public class Marker {

    private final GoogleMap map;
    private final List<Marker> members; // null for a real marker
    private final LatLng position;
    private BitmapDescriptor icon;
    float anchorU;
    float anchorV;
    private Object data;

    Marker(GoogleMap map, LatLng position, List<Marker> members, BitmapDescriptor icon, float anchorU, float anchorV, Object data) {
        this.map = map;
        this.position = position;
        this.members = members;
        this.icon = icon;
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isCluster() {
        return members != null;
    }

    /** A new, modifiable list of the markers in this cluster; null for a real marker. */
    public List<Marker> getMarkers() {
        return members == null ? null : new ArrayList<Marker>(members);
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.redraw();
    }

    /** The icon, or null for the default pin. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        map.redraw();
    }

    public LatLng getPosition() {
        return position;
    }

    /** Takes this marker (or all markers of this cluster) off the map. */
    public void remove() {
        if (members == null) {
            map.remove(this);
        } else {
            for (Marker member : members) {
                map.remove(member);
            }
        }
    }
}
