// Stand-in for the Play Services class CameraUpdate, used because the
// Play Services app (the device service) is not on these machines.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Holds the target the camera should move to.
 */
public final class CameraUpdate {

    private final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }

    /**
     * Play Services' CameraUpdate has no such getter.
     */
    public LatLng getTarget() {
        return target;
    }
}
