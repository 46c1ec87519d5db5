// Stand-in for android-maps-extensions' ClusterOptionsProvider (com.androidmapsextensions), written from this app's callers.
package com.androidmapsextensions;

import java.util.List;

/** Gives the look of a cluster marker from the markers it groups. */
public interface ClusterOptionsProvider {

    ClusterOptions getClusterOptions(List<Marker> markers);
}
