// Stand-in for Google Maps' Projection (com.google.android.gms.maps), written from this app's callers.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Screen geometry of the map: Web-Mercator "world pixels", 256 * 2^zoom px per world width, with the
 * camera target in the middle of a view of width x height px. Tilt and bearing are not drawn, so the
 * view is flat and north-up. The static world-pixel helpers are stand-in aids shared by the map stand-ins.
 */
public final class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;

    public Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        float zoom = camera.zoom;
        double size = worldSize(zoom);
        double cx = worldX(camera.target.longitude, zoom);
        double cy = worldY(camera.target.latitude, zoom);
        double top = cy - height / 2.0, bottom = cy + height / 2.0;
        double left = cx - width / 2.0, right = cx + width / 2.0;
        if (width >= size) { // the whole width of the world is in view
            left = 0;
            right = size;
        }
        LatLng farLeft = fromWorld(left, top, zoom), farRight = fromWorld(right, top, zoom);
        LatLng nearLeft = fromWorld(left, bottom, zoom), nearRight = fromWorld(right, bottom, zoom);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight);
    }

    /** The view pixel where the point is drawn (the short way round the world from the camera). */
    public Point toScreenLocation(LatLng point) {
        double size = worldSize(camera.zoom);
        double dx = worldX(point.longitude, camera.zoom) - worldX(camera.target.longitude, camera.zoom);
        dx -= size * Math.floor(dx / size + 0.5);
        double dy = worldY(point.latitude, camera.zoom) - worldY(camera.target.latitude, camera.zoom);
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    /** Width (and height) of the whole world in pixels at this zoom. */
    public static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    public static double worldX(double longitude, float zoom) {
        return (longitude + 180) / 360 * worldSize(zoom);
    }

    public static double worldY(double latitude, float zoom) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    /** The point at world pixel (x, y); y is clamped to the world, x wraps around it. */
    public static LatLng fromWorld(double x, double y, float zoom) {
        double size = worldSize(zoom);
        y = Math.max(0, Math.min(size, y));
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(latitude, x / size * 360 - 180);
    }
}
