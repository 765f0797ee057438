/*
 * Looks up the device's last known position from the GPS and network location providers and
 * chooses between them. getLocation runs in the constructor and again at the start of each
 * chooser. It checks which providers are enabled and permitted, registers this object for updates
 * where allowed, and stores the last known fixes in GPSlocation and Networklocation, with location
 * holding the one it returns. getAccurateAndLatestLocation and getLatestLocation compare the two
 * fixes against a previous position and a 30-minute freshness window, and record the chosen source
 * in fromLocation. Updates delivered to the listener callbacks are ignored, so these fields change
 * only when getLocation runs.
 */
package com.zalrilix.android.global;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;

public class GpsTracker extends Service implements LocationListener {

    private static final String TAG = "FYP-GPSService";

    /**
     * Used for the system service and for permission checks and requests.
     */
    private final Context mContext;

    // flag for GPS status
    boolean isGPSEnabled = false;

    // flag for network status
    boolean isNetworkEnabled = false;

    // flag set once any provider is enabled
    boolean canGetLocation = false;

    /**
     * The fix the last getLocation call found, or null when it found none; getSpeed, getDistance,
     * getAccuracy and getAltitude need one.
     */
    Location location; // location
    /**
     * latitude and longitude cache the last values read from location, so getLatitude and
     * getLongitude return them, 0.0 at first, while location is null.
     */
    double latitude; // latitude
    double longitude; // longitude

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 10;// 10 Second

    // Declaring a Location Manager
    protected LocationManager locationManager;

    /**
     * getLocation never clears these two, so a call that does not query a provider leaves that
     * provider's earlier fix in place; when a GPS fix is found, getLocation returns before asking
     * the network provider.
     */
    Location Networklocation;
    Location GPSlocation;
    /**
     * Freshness window of the choosers, in minutes.
     */
    final int IntervalOfLocationMinutes = 30;
    /**
     * Label for the provider or source behind the last result, read through getFlocation.
     */
    String fromLocation = "";
    /**
     * Previous position that getLatestLocation compares fixes against.
     */
    Location OldLocation;

    public GpsTracker(Context context) {
        this.mContext = context;
        // A new tracker has therefore already queried the providers, holds a fix or null, and may
        // have triggered a permission request.
        getLocation();
    }

    /**
     * Returns the last GPS fix if one exists, otherwise the last network fix, or null. Updates are
     * registered at most every 10 s or 10 m. Without fine location permission GPS is skipped
     * while the permission is asked for. Exceptions are printed and yield null.
     */
    public Location getLocation() {
        try {
            // Each call asks the providers again; location keeps only what this call finds.
            location = null;
            locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!isGPSEnabled && !isNetworkEnabled) {
                // no provider is enabled
            } else {
                this.canGetLocation = true;

                if (isGPSEnabled) {
                    if (location == null) {

                        // The cast throws when mContext is not an Activity; the catch below then
                        // prints it and null is returned without the network provider being tried.
                        if (ActivityCompat.checkSelfPermission((Activity)mContext, ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
                        {
                            // The request is asynchronous; until it is granted GPS is skipped and
                            // the network provider below is tried.
                            ActivityCompat.requestPermissions((Activity)mContext,new String[]{ACCESS_FINE_LOCATION}, 10);
                        } else {

                            // This registration stays in place until stopUsingGPS removes it.
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                    MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                            Log.d("GPS Enabled", "GPS Enabled");
                            fromLocation = "Gps Provider";
                            if (locationManager != null)
                            {
                                GPSlocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                // A GPS fix wins outright; when GPS has none, control falls
                                // through to the network provider.
                                if (GPSlocation!= null)
                                {
                                    location = GPSlocation;
                                    return GPSlocation;
                                }
                            }
                        }
                    }
                }

                if (isNetworkEnabled) {

                    // The network provider needs fine or coarse permission; with neither, null is
                    // returned and location stays null.
                    if ((ActivityCompat.checkSelfPermission(mContext, ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
                            && (ActivityCompat.checkSelfPermission(mContext, ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED))
                    {
                        return null;
                    }


                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);


                    Log.d("Network", "Network");
                    fromLocation = "Network Provider";
                    if (locationManager != null) {
                         // getLastKnownLocation can return null, and then both location and the
                         // return value are null.
                         Networklocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        location = Networklocation;
                        return Networklocation;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Refreshes the stored fixes, then chooses. If GPS has no fix, the network fix, possibly null,
     * is returned. If only the network fix is missing, the GPS fix is returned. In both cases null
     * comes back instead when the fix sits exactly on oldLocation. With both fixes present, a GPS
     * fix under 30 minutes old wins, then a network fix under 30 minutes old, then whichever is
     * newer.
     */
    public Location getAccurateAndLatestLocation(Location oldLocation) {
        getLocation();
        if (GPSlocation == null) {

            if(oldLocation == null)
            {
                fromLocation = "Network Source";
                return Networklocation;
            }
            else if(Networklocation != null && Networklocation.getLatitude() == oldLocation.getLatitude() && Networklocation.getLongitude() == oldLocation.getLongitude())
            {
                // Null here means the fix has exactly oldLocation's latitude and longitude,
                // compared as doubles, so even the smallest change in either value counts as
                // movement.
                return null;
            }
            else{

                fromLocation = "Network Source";
                return Networklocation;
            }
        }
        else if(Networklocation == null)
        {
            if(oldLocation == null)
            {
                fromLocation = "GPS Source";
                return GPSlocation;
            }
            else if(GPSlocation.getLatitude() == oldLocation.getLatitude() && GPSlocation.getLongitude() == oldLocation.getLongitude())
            {
                return null;
            } else{
                fromLocation = "GPS Source";
                return GPSlocation;
            }
        }
        // Both fixes are non-null from here on, since each null case returned above.
        long GPSLocationTime = 0;
        if (null != GPSlocation) {
            GPSLocationTime = GPSlocation.getTime();
        }

        long NetLocationTime = 0;

        if (null != Networklocation) {
            NetLocationTime = Networklocation.getTime();
        }

        long currentTime = System.currentTimeMillis();
        // 30 * 60 * 1000L is 1,800,000 ms, so savedTime lies half an hour before now.
        long savedTime = currentTime - IntervalOfLocationMinutes * 60 * 1000L;


        // Example: a GPS fix 40 minutes old and a network fix 10 minutes old give GPSOldLocation
        // true and NetOldLocation false, so the network fix is returned.
        boolean GPSOldLocation = GPSLocationTime < savedTime;
        boolean NetOldLocation = NetLocationTime < savedTime;

        if (!GPSOldLocation) {

            Log.d(TAG, "Returning current GPS Location");

            fromLocation = "GPS Source";
            return GPSlocation;
        } else if (!NetOldLocation) {

            Log.d(TAG, "GPS is old, Network is current, returning network");
            fromLocation = "Network Source";
            return Networklocation;
        } else if (GPSlocation.getTime() > Networklocation.getTime()) {

            // Both fixes are older than 30 minutes, so the larger getTime wins, and an equal time
            // goes to the network fix.
            Log.d(TAG, "Both are old, returning gps(newer)");
            fromLocation = "GPS Source";

            return GPSlocation;
        } else {

            Log.d(TAG, "Both are old, returning network(newer)");
            fromLocation = "Network Source";

            return Networklocation;
        }


    }
    /**
     * Makes the same choice as getAccurateAndLatestLocation, but takes the previous position from
     * the OldLocation field instead of an argument.
     */
    public Location getLatestLocation() {
        getLocation();
        if (GPSlocation == null) {

            if(OldLocation == null)
            {
                fromLocation = "Network Source";
                return Networklocation;
            }
            else if(Networklocation.getLatitude() == OldLocation.getLatitude() && Networklocation.getLongitude() == OldLocation.getLongitude())
            {
                return null;
            }
            else{

                fromLocation = "Network Source";
                return Networklocation;

            }

        }
        else if(Networklocation == null)
        {
            if(OldLocation == null)
            {
                fromLocation = "GPS Source";
                return GPSlocation;
            }
            else if(GPSlocation.getLatitude() == OldLocation.getLatitude() && GPSlocation.getLongitude() == OldLocation.getLongitude())
            {
                return null;
            } else{
                fromLocation = "GPS Source";
                return GPSlocation;
            }
        }
        long GPSLocationTime = 0;
        if (null != GPSlocation) {
            GPSLocationTime = GPSlocation.getTime();
        }

        long NetLocationTime = 0;

        if (null != Networklocation) {
            NetLocationTime = Networklocation.getTime();
        }

        long currentTime = System.currentTimeMillis();
        long savedTime = currentTime - IntervalOfLocationMinutes * 60 * 1000L;


        boolean GPSOldLocation = GPSLocationTime < savedTime;
        boolean NetOldLocation = NetLocationTime < savedTime;

        if (!GPSOldLocation) {

            Log.d(TAG, "Returning current GPS Location");

            fromLocation = "GPS Source";
            return GPSlocation;
        } else if (!NetOldLocation) {

            Log.d(TAG, "GPS is old, Network is current, returning network");
            fromLocation = "Network Source";
            return Networklocation;
        } else if (GPSlocation.getTime() > Networklocation.getTime()) {

            Log.d(TAG, "Both are old, returning gps(newer)");
            fromLocation = "GPS Source";

            return GPSlocation;
        } else {

            Log.d(TAG, "Both are old, returning network(newer)");
            fromLocation = "Network Source";

            return Networklocation;
        }


    }

    /**
     * Stop using GPS listener
     * Calling this function will stop using GPS in your app.
     */
    public void stopUsingGPS() {
        // Without fine or coarse permission the listener stays registered; with either,
        // removeUpdates drops this listener from every provider it was registered with.
        if (locationManager != null) {

            // Uses mContext: the tracker is never started as a service, so it has no context of its own.
            if ((ActivityCompat.checkSelfPermission(mContext, ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(mContext, ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED))
            {
                return;
            }
            locationManager.removeUpdates(GpsTracker.this);
        }
    }


    /**
     * Function to get latitude
     */
    public double getLatitude() {
        if (location != null) {
            latitude = location.getLatitude();
        }

        // return latitude
        return latitude;
    }

    /**
     * Function to get longitude
     */
    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }

        // return longitude


        return longitude;
    }

    /**
     * Function to check GPS/wifi enabled
     *
     * @return boolean
     */
    public boolean canGetLocation() {
        return this.canGetLocation;
    }



    /**
     * The location passed in shadows the field and is not stored.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }





    /**
     * Location.getSpeed reports metres per second, and 0 when the fix carries no speed.
     */
    public float getSpeed() {
        return location.getSpeed();
    }

    public String getDistance(Location ln) {
        // distanceTo gives metres as a float, returned as text such as "152.3".
        return "" + location.distanceTo(ln);
    }


    public boolean isGpsOn() {
        // "gps" and "network" are the values of LocationManager.GPS_PROVIDER and NETWORK_PROVIDER;
        // both checks use the manager fetched by the last getLocation call.
        return locationManager.isProviderEnabled("gps");
    }

    public boolean isNetworkProviderOn() {
        return locationManager.isProviderEnabled("network");
    }



    public String getFlocation() {
        return fromLocation;
    }


    public String getAccuracy() {
        // Accuracy radius of the stored fix in metres, as text.
        return "" + location.getAccuracy();
    }

    public String getAltitude() {
        // Altitude of the stored fix in metres, as text, and 0.0 when the fix has none.
        return "" + location.getAltitude();
    }

    public float calculateSpeed(float Distance, float Time) {
        // Float division never throws: Time 0 gives Infinity, or NaN when Distance is also 0, and
        // units are whatever the caller passes, so 100 and 20 give 5.
        return (Distance / Time);
    }

}
