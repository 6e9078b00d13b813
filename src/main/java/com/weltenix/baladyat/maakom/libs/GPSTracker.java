/*
 * Takes one snapshot in the constructor: with a location permission it asks the GPS provider, then
 * the network provider, for its last known fix, and it requests no updates afterwards.
 * canGetLocation() must be true before getLatitude or getLongitude is called; when it is false,
 * showSettingsAlert() offers the settings screen.
 */
package com.weltenix.baladyat.maakom.libs;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * The device's last known location from the GPS or the network provider. Without a location
 * permission, an enabled provider or a known location, canGetLocation() is false.
 */
public class GPSTracker {
    /**
     * Kept for showSettingsAlert, which builds a dialog and starts an activity with it, so an
     * Activity context is expected.
     */
    private final Context context;
    private Location location;

    public GPSTracker(Context context) {
        this.context = context;
        // Either permission is enough; only when both are missing does location stay null.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // The network provider is asked only when GPS is disabled or has no cached fix, since
            // getLastKnownLocation may return null.
            if (location == null && locationManager.isProviderEnabled(provider)) {
                location = locationManager.getLastKnownLocation(provider);
            }
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    /**
     * Throws NullPointerException when canGetLocation() is false.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /**
     * Offers to open the location settings.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("تحديد الموقع غير متاح");
        builder.setMessage("لا يمكن تحديد موقعك، هل تود تفعيل خدمة الموقع من الإعدادات؟");
        builder.setPositiveButton("الإعدادات", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        // A null listener just closes the dialog.
        builder.setNegativeButton("إلغاء", null);
        builder.show();
    }
}
