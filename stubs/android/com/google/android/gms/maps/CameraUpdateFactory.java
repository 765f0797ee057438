// Stand-in for the Google Maps SDK's CameraUpdateFactory (the map needs Play services, absent
// here). Zoom stays within the map's levels 2 to 21.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(camera -> position);
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(camera -> zoomed(camera, Math.min(21, camera.zoom + 1)));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(camera -> zoomed(camera, Math.max(2, camera.zoom - 1)));
    }

    private static CameraPosition zoomed(CameraPosition camera, float zoom) {
        return new CameraPosition(camera.target, zoom, camera.tilt, camera.bearing);
    }
}
