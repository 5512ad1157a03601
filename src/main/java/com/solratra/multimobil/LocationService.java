/*
 * Started service that turns GPS fixes into local broadcasts with action "location".
 * onStartCommand registers the service with the LocationManager at the requested interval. Each
 * onLocationChanged sends latitude, longitude, accuracy and distance, all as strings, and keeps
 * the fix in lastLocation so that the next distance is measured from it. onDestroy unregisters it,
 * so stopping the service ends the broadcasts.
 */
package com.solratra.multimobil;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * Asks for GPS fixes at the interval (seconds) of its start intent and reports each fix to
 * MainActivity as a local "location" broadcast, with the meters since its previous fix.
 */
public class LocationService extends Service implements LocationListener {

    LocationManager locationManager;
    Location lastLocation;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an "interval" extra the service asks for a fix every second.
        int interval = intent.getIntExtra("interval", 1);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Seconds become milliseconds, e.g. 5 gives 5000 ms; a minimum distance of 0 reports
            // fixes even when the device has not moved.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval * 1000L, 0, this);
        } catch (SecurityException e) {
            Log.e("LocationService", "no location permission", e);
        }
        // If the system kills the service, it restarts it with the same intent, so the interval is
        // read again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix this instance receives reports a distance of 0.
        float distance = lastLocation == null ? 0f : lastLocation.distanceTo(location);
        lastLocation = location;
        Intent intent = new Intent("location");
        intent.putExtra("latitude", String.valueOf(location.getLatitude()));
        intent.putExtra("longitude", String.valueOf(location.getLongitude()));
        intent.putExtra("accuracy", String.valueOf(location.getAccuracy()));
        intent.putExtra("distance", String.valueOf(distance));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Null when the service is destroyed before onStartCommand ran.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
