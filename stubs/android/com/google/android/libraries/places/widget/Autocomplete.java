// Stand-in for the Places SDK's Autocomplete (not served in a version this build takes): reads a
// place search's result intent, which carries the extras lat, lng and address, or on error
// statusCode and statusMessage.
package com.google.android.libraries.places.widget;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

public final class Autocomplete {

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        LatLng latLng = intent.hasExtra("lat") ? new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0)) : null;
        return new Place(latLng, intent.getStringExtra("address"));
    }

    public static Status getStatusFromIntent(Intent intent) {
        return new Status(intent.getIntExtra("statusCode", CommonStatusCodes.ERROR), intent.getStringExtra("statusMessage"));
    }
}
