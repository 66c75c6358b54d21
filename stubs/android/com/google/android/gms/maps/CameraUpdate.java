// Stand-in for Google Maps' CameraUpdate (play-services-maps): a change to the camera's position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    /** Set for a move to a target at the current zoom; null for a whole new position. */
    private final LatLng target;
    private final CameraPosition position;

    CameraUpdate(LatLng target, CameraPosition position) {
        this.target = target;
        this.position = position;
    }

    CameraPosition applyTo(CameraPosition current) {
        return target != null ? new CameraPosition(target, current.zoom) : position;
    }
}
