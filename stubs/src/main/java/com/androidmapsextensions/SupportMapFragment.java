// Stand-in for android-maps-extensions' SupportMapFragment (com.androidmapsextensions), written from this app's callers.
package com.androidmapsextensions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A support Fragment whose view is a plain View standing for the map; the map itself is getExtendedMap(). */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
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
