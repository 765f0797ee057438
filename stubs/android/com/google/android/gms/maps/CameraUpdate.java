// Stand-in for the Google Maps SDK's CameraUpdate (the map needs Play services, absent here): a
// change from one camera position to the next.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

public final class CameraUpdate {

    private final UnaryOperator<CameraPosition> change;

    CameraUpdate(UnaryOperator<CameraPosition> change) {
        this.change = change;
    }

    CameraPosition apply(CameraPosition camera) {
        return change.apply(camera);
    }
}
