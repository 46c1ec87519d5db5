// Stand-in for android-maps-extensions' SupportMapFragment (com.androidmapsextensions), written from this app's callers.
package com.androidmapsextensions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * A support Fragment whose view is a plain View standing for the map, drawing the icons of the markers
 * shown on a plain background; the map itself is getExtendedMap().
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) { // each shown marker's icon at its place, hung from its anchor
                Projection projection = getExtendedMap().getProjection();
                for (Marker marker : getExtendedMap().getDisplayedMarkers()) {
                    BitmapDescriptor icon = marker.getIcon();
                    Bitmap bitmap = icon == null ? null : icon.getBitmap() != null ? icon.getBitmap()
                            : BitmapFactory.decodeResource(getResources(), icon.getResourceId());
                    if (bitmap == null) continue;
                    Point p = projection.toScreenLocation(marker.getPosition());
                    canvas.drawBitmap(bitmap, p.x - marker.anchorU * bitmap.getWidth(), p.y - marker.anchorV * bitmap.getHeight(), null);
                }
            }
        };
        view.setBackgroundColor(0xFFE8E4DC); // a plain land colour where the map would be
        getExtendedMap().attachView(view);
        return view;
    }

    /** This fragment's map, sized from its view. */
    public GoogleMap getExtendedMap() {
        if (map == null) map = new GoogleMap();
        return map;
    }
}
