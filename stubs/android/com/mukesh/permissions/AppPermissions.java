// Stand-in for com.mukesh.permissions.AppPermissions (runtime-permission helper library, not
// served here): the platform's permission check and request.
package com.mukesh.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class AppPermissions {

    private final Activity activity;

    public AppPermissions(Activity activity) {
        this.activity = activity;
    }

    // true when every one of the permissions is granted
    public boolean hasPermission(String[] permissions) {
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) return false;
        return true;
    }

    // the answer arrives in the activity's onRequestPermissionsResult
    public void requestPermission(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
