// Stand-in for the Play Services class Marker, used because the
// Play Services app (the device service) is not on these machines.
package com.google.android.gms.maps.model;

/**
 * A marker made by GoogleMap.addMarker; it keeps the position and title it was given.
 */
public final class Marker {

    private final LatLng position;
    private final String title;

    public Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
