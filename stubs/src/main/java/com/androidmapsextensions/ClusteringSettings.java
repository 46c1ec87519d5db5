// Stand-in for android-maps-extensions' ClusteringSettings (com.androidmapsextensions), written from this app's callers.
package com.androidmapsextensions;

/**
 * How the map groups markers: on a grid of clusterSize px cells in world pixels at the current zoom.
 * With addMarkersDynamically only markers inside the visible region are shown (and grouped).
 */
public class ClusteringSettings {

    boolean enabled = true;
    boolean addMarkersDynamically;
    double clusterSize = 180;
    ClusterOptionsProvider clusterOptionsProvider;

    public ClusteringSettings enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        this.addMarkersDynamically = addMarkersDynamically;
        return this;
    }

    public ClusteringSettings clusterSize(double clusterSize) {
        this.clusterSize = clusterSize;
        return this;
    }

    public ClusteringSettings clusterOptionsProvider(ClusterOptionsProvider clusterOptionsProvider) {
        this.clusterOptionsProvider = clusterOptionsProvider;
        return this;
    }
}
