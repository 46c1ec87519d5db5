// Stand-in for Google Maps' BitmapDescriptorFactory (com.google.android.gms.maps.model), written from this app's callers.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Makes marker images from a drawable resource or a bitmap. */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new NullPointerException("null bitmap");
        }
        return new BitmapDescriptor(0, image);
    }
}
