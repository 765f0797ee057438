// Stand-in for the Places SDK's Place (not served in a version this build takes): a picked
// place's position and address.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    private final LatLng latLng;
    private final String address;

    public Place(LatLng latLng, String address) {
        this.latLng = latLng;
        this.address = address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getAddress() {
        return address;
    }
}
