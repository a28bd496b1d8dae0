/*
 * Receives fused location results for CourierTrackingService and forwards the latest fix of each
 * result to the backend as a HEART_BEAT update. After each result it checks whether the service is
 * still running. If it is not, it broadcasts STOP_UPDATE_LOCATION within the app so that the
 * service's receiver removes the updates.
 */
package com.pellavio.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.pellavio.constant.CourierLocationStatus;
import com.pellavio.constant.Properties;
import com.pellavio.domain.CourierGeoUpdate;
import com.google.android.gms.location.LocationResult;

public class LocationCallback extends com.google.android.gms.location.LocationCallback {

    /**
     * Used to build and send the stop broadcast; the service passes itself here.
     */
    private Context context;

    private Handler handler = new Handler();

    public LocationCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        try {
            // A null result is sent as 0.0, 0.0 rather than skipped.
            sendLocation(locationResult != null ? locationResult.getLastLocation() : null,
                    CourierLocationStatus.HEART_BEAT.value);

            if (!CourierTrackingService.isServiceRunning()) {
                stopLocationUpdates();
            }
        } catch (Exception err) {
            Log.v(Properties.TAG, Log.getStackTraceString(err));
        }
    }

    private void sendLocation(Location location, String status) {
        double latitude = location != null ? location.getLatitude() : 0.0;
        double longitude = location != null ? location.getLongitude() : 0.0;

        BackendService.updateLocation(new CourierGeoUpdate(Long.valueOf(AppData.getCompanyIdOrDefault()),
                latitude, longitude, status), AppData.token, AppData.baseUrl);
    }

    private void stopLocationUpdates() {
        String packageName = context.getPackageName();
        Intent stopLocationUpdatesIntent = new Intent(CourierTrackingService.STOP_UPDATE_LOCATION);
        stopLocationUpdatesIntent.setPackage(packageName);
        context.sendBroadcast(stopLocationUpdatesIntent);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
