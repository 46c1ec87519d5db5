// Stand-in for android-maps-extensions' GoogleMap (com.androidmapsextensions), written from this app's callers.
package com.androidmapsextensions;

import android.content.res.Resources;
import android.location.Location;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The map of a SupportMapFragment. No map is drawn (its view draws just the marker icons): it keeps
 * markers, camera and listeners, and works out what a user would see on its view (see Projection:
 * flat, north-up Web-Mercator, 256 * 2^zoom px per world width). With clustering on, real markers
 * whose world pixels fall into the same grid cell of clusterSize px become one cluster marker. Camera
 * moves take effect at once and are reported to the camera-change listener; once the view is first
 * laid out the listener hears the initial camera and the map-loaded callback runs.
 * Stand-in aids for tests: getDisplayedMarkers() (markers as the user sees them: clusters and lone
 * markers), performMarkerClick(Marker) (a tap on a marker) and performMapClick(LatLng) (a tap beside them).
 */
public class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        /** @return true when the click is consumed */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private List<Marker> displayed; // worked out again when null
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private ClusteringSettings clustering;
    private boolean myLocationEnabled;
    private boolean loaded;
    private View view;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;

    GoogleMap() {
    }

    /** Called by SupportMapFragment with the view that stands for the map. */
    void attachView(final View mapView) {
        view = mapView;
        changed();
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int width, height;

            @Override
            public void onGlobalLayout() {
                if (mapView.getWidth() != width || mapView.getHeight() != height) {
                    width = mapView.getWidth();
                    height = mapView.getHeight();
                    changed();
                }
                if (!loaded && view == mapView && mapView.getWidth() > 0 && mapView.getHeight() > 0) {
                    loaded = true;
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
                            if (mapLoadedCallback != null) mapLoadedCallback.onMapLoaded();
                        }
                    });
                }
            }
        });
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** The device's last known location (as LocationClient finds it) while my-location is on, else null. */
    public Location getMyLocation() {
        if (!myLocationEnabled || view == null) return null;
        return new LocationClient(view.getContext(), null, null).getLastLocation();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        changed();
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        int[] size = viewSize();
        return new Projection(camera, size[0], size[1]);
    }

    private int[] viewSize() {
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            return new int[]{view.getWidth(), view.getHeight()};
        }
        // not laid out yet: assume the whole screen
        Resources res = view != null ? view.getResources() : Resources.getSystem();
        return new int[]{res.getDisplayMetrics().widthPixels, res.getDisplayMetrics().heightPixels};
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.position == null) throw new IllegalArgumentException("no marker position");
        Marker marker = new Marker(this, options.position, null, options.icon, options.anchorU, options.anchorV, options.data);
        markers.add(marker);
        changed();
        return marker;
    }

    void remove(Marker marker) {
        if (markers.remove(marker)) changed();
    }

    /** All real (non-cluster) markers, as a new list. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public void clear() {
        markers.clear();
        changed();
    }

    public void setClustering(ClusteringSettings settings) {
        clustering = settings;
        changed();
    }

    /**
     * Stand-in aid: the markers as shown, i.e. cluster markers and lone real markers (only those in
     * the visible region when markers are added dynamically). The same objects until something changes.
     */
    public List<Marker> getDisplayedMarkers() {
        if (displayed == null) displayed = group();
        return new ArrayList<Marker>(displayed);
    }

    /** Stand-in aid: a tap on a marker (e.g. one of getDisplayedMarkers()); returns whether it was consumed. */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** Stand-in aid: a tap on the map away from any marker. */
    public void performMapClick(LatLng point) {
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    /** Drops the grouping worked out so far and has the view draw the markers again. */
    void changed() {
        displayed = null;
        redraw();
    }

    void redraw() {
        if (view != null) view.postInvalidate();
    }

    private List<Marker> group() {
        float zoom = camera.zoom;
        double world = Projection.worldSize(zoom);
        int[] size = viewSize();
        double halfWidth = size[0] / 2.0, halfHeight = size[1] / 2.0;
        double cx = Projection.worldX(camera.target.longitude, zoom), cy = Projection.worldY(camera.target.latitude, zoom);
        boolean dynamic = clustering != null && clustering.addMarkersDynamically;
        boolean grouping = clustering != null && clustering.enabled;
        Map<String, List<Marker>> cells = new LinkedHashMap<String, List<Marker>>();
        for (Marker marker : markers) {
            double x = Projection.worldX(marker.getPosition().longitude, zoom);
            double y = Projection.worldY(marker.getPosition().latitude, zoom);
            double dx = x - cx; // the short way round the world
            dx -= world * Math.floor(dx / world + 0.5);
            if (dynamic && (Math.abs(dx) > halfWidth || Math.abs(y - cy) > halfHeight)) continue;
            String cell = grouping
                    ? (long) Math.floor(x / clustering.clusterSize) + ":" + (long) Math.floor(y / clustering.clusterSize)
                    : String.valueOf(cells.size());
            List<Marker> members = cells.get(cell);
            if (members == null) cells.put(cell, members = new ArrayList<Marker>());
            members.add(marker);
        }
        List<Marker> result = new ArrayList<Marker>();
        for (List<Marker> members : cells.values()) {
            if (members.size() == 1) {
                result.add(members.get(0));
                continue;
            }
            double latitude = 0, longitude = 0;
            for (Marker member : members) {
                latitude += member.getPosition().latitude / members.size();
                longitude += member.getPosition().longitude / members.size();
            }
            ClusterOptionsProvider provider = clustering.clusterOptionsProvider;
            ClusterOptions options = provider != null ? provider.getClusterOptions(new ArrayList<Marker>(members)) : new ClusterOptions();
            result.add(new Marker(this, new LatLng(latitude, longitude), members, options.icon, options.anchorU, options.anchorV, null));
        }
        return result;
    }
}
