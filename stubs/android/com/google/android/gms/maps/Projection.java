// Stand-in for the Google Maps SDK's Projection (the map needs Play services, absent here): the
// visible region is centred on the camera target and spans 360 / 2^zoom degrees each way.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    public VisibleRegion getVisibleRegion() {
        // Ignores screen size and Mercator projection, unlike the SDK.
        double half = 180 / Math.pow(2, camera.zoom);
        LatLng target = camera.target;
        return new VisibleRegion(new LatLngBounds(
                new LatLng(target.latitude - half, target.longitude - half),
                new LatLng(target.latitude + half, target.longitude + half)));
    }
}
