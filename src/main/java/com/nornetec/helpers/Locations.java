package com.nornetec.helpers;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Location checks and requests for a fragment. Permission results come back to the fragment's
 * onRequestPermissionsResult, and the settings screen to its onActivityResult with code 17.
 */
public class Locations {

    private static final int RC_LOCATION_PERMISSION = 16;
    private static final int RC_LOCATION_SETTINGS = 17;

    /**
     * Either the GPS or the network provider counts as location being on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Context context, Fragment fragment) {
        fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RC_LOCATION_PERMISSION);
    }

    public static void requestLocation(Context context, Fragment fragment) {
        fragment.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), RC_LOCATION_SETTINGS);
    }

    /**
     * True only for this helper's request with the permission granted. An interrupted request
     * has no results and counts as denied.
     */
    public static boolean getRequestPermissionsResult(int requestCode, int[] grantResults) {
        return requestCode == RC_LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }
}
