// Stand-in for the Google Maps SDK's GoogleMap (the map needs Play services, absent here): it
// draws nothing and keeps the camera. A camera move takes effect at once and the camera-idle
// listener is called after it on the main thread.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private final UiSettings uiSettings = new UiSettings();
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
        });
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once; the SDK animates, reporting idle once it ends.
        moveCamera(update);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    // no location dot is drawn: nothing is drawn
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(camera);
    }
}
