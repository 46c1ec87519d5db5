// Stand-in for Google Maps' CameraUpdateFactory (com.google.android.gms.maps), written from this app's callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Makes camera moves: to a given camera, or a scroll by screen pixels (flat, north-up view). */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        if (position == null) {
            throw new NullPointerException("null camera position");
        }
        return new CameraUpdate() {
            @Override
            public CameraPosition applyTo(CameraPosition current) {
                return position;
            }
        };
    }

    /** Moves the view right by xPixel and down by yPixel screen pixels. */
    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate() {
            @Override
            public CameraPosition applyTo(CameraPosition c) {
                double x = Projection.worldX(c.target.longitude, c.zoom) + xPixel;
                double y = Projection.worldY(c.target.latitude, c.zoom) + yPixel;
                return new CameraPosition(Projection.fromWorld(x, y, c.zoom), c.zoom, c.tilt, c.bearing);
            }
        };
    }
}
