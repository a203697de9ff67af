// Stand-in for the Play Services class SupportMapFragment, used because the
// Play Services app (the device service) is not on these machines.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a plain light-coloured view in place of a map and holds one GoogleMap.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap googleMap = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
        return view;
    }

    public GoogleMap getMap() {
        // Never null here, unlike Play Services before the map view exists.
        return googleMap;
    }
}
