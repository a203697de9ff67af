// Stand-in for the Play Services class GoogleMap, used because the
// Play Services app (the device service) is not on these machines.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws nothing; it keeps its markers, camera target and my-location flag so they can be read
 * back.
 */
public class GoogleMap {

    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng cameraTarget;
    private boolean myLocationEnabled;

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Removes all markers; the camera target stays. */
    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        // The target is set at once. A real map animates toward it over time.
        cameraTarget = update.getTarget();
    }

    /** The markers added since the last clear(), oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /** The last camera target, or null if the camera was never moved. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }
}
