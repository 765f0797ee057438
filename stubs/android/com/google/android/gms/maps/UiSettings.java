// Stand-in for the Google Maps SDK's UiSettings (the map needs Play services, absent here).
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled = true, compassEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
