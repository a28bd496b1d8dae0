/*
 * Runs as an Android foreground service that tracks the courier and reports positions to the
 * backend. onCreate registers a receiver for the stop broadcast, starts fused location updates
 * delivered to a LocationCallback, posts an ON report, schedules a 30-second heartbeat and tells
 * the JS side that the status changed. A stop, from the notification action or the broadcast,
 * removes the updates and ends the service. onDestroy posts a final OFF report and cancels the
 * heartbeat. The static instance lets other classes ask whether the service is alive.
 */
package com.pellavio.service;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.pellavio.constant.CourierLocationStatus;
import com.pellavio.constant.CourierTrackingServiceEvent;
import com.pellavio.constant.CourierTrackingServiceStatus;
import com.pellavio.constant.Properties;
import com.pellavio.domain.CourierGeoUpdate;
import com.pellavio.module.FDCourierTrackingModule;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.text.DateFormat;
import java.util.Date;

public class CourierTrackingService extends Service {
    public static final String STOP_UPDATE_LOCATION = "com.pellavio.geo.STOP_UPDATE_LOCATION";
    public static int SERVICE_NOTIFICATION_ID = 1011;
    /**
     * Updates are requested every 10 s and accepted no faster than that, because the fastest
     * interval equals the normal one.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS;
    /**
     * Every 30 s a HEART_BEAT report is sent from the cached position.
     */
    public static final long HEART_BEAT_INTERVAL_IN_MILLISECONDS = 30000;
    /**
     * Returned from onUnbind and never assigned here, so it stays false and the system does not
     * call onRebind.
     */
    boolean mAllowRebind;
    /**
     * Static and created lazily, so service instances share it.
     */
    private static LocationRequest mobileLocationRequest;
    protected FusedLocationProviderClient fusedLocationClient;
    protected LocationCallback locationCallback;
    /**
     * Last fix seen through getLastLocation; while it is null, reports carry 0.0, 0.0.
     */
    protected Location currentLocation;
    /**
     * Set in onCreate and cleared in onDestroy; isServiceRunning reads it.
     */
    private static CourierTrackingService instance;
    protected String mLastUpdateTime;
    private final IBinder mBinder = new LocalBinder();

    /**
     * Bound to the main looper, because services are constructed on the main thread; it runs the
     * ON, OFF and heartbeat runnables.
     */
    private Handler handler = new Handler();

    public static boolean isServiceRunning() {
        return instance != null;
    }

    public class LocalBinder extends Binder {
        CourierTrackingService getService() {
            return CourierTrackingService.this;
        }
    }

    /**
     * Handles the stop action sent by the notification button or by LocationCallback; it ignores
     * other actions.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (STOP_UPDATE_LOCATION.equals(intent.getAction())) {
                stopLocationUpdates();
            }
        }
    };

    @Override
    public void onCreate() {
        try {
            // Set first, so isServiceRunning is already true even if a later step throws.
            instance = this;
            // The service is passed as the context so the callback can send the stop broadcast.
            locationCallback = new LocationCallback(this);

            IntentFilter filter = new IntentFilter();
            filter.addAction(STOP_UPDATE_LOCATION);
            registerReceiver(mReceiver, filter);

            // Create -> Start
            initFusedLocationClient();
            // Start as foreground service
            startForeground(SERVICE_NOTIFICATION_ID, getServiceNotification());

            WritableMap map = Arguments.createMap();
            map.putString("status", CourierTrackingServiceStatus.ON.value);
            FDCourierTrackingModule.sendEventToJS(CourierTrackingServiceEvent.STATUS_CHANGED.value, map);
        } catch (Exception e) {
            WritableMap map = Arguments.createMap();
            map.putString("status", CourierTrackingServiceStatus.ERROR.value);
            FDCourierTrackingModule.sendEventToJS(CourierTrackingServiceEvent.STATUS_CHANGED.value, map);
        }
    }

    /**
     * Does nothing when a location is already cached. With fine location permission it requests
     * the last fix, starts periodic updates, posts the ON report and schedules the first
     * heartbeat. Without it, it stops the service and shows a localized error toast.
     */
    private synchronized void initFusedLocationClient() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        if (currentLocation == null) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The fix arrives asynchronously, so the ON report posted below may still see a
                // null currentLocation.
                fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            currentLocation = location;
                        }
                    }
                });
                mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                startLocationUpdates();

                handler.post(locationOnRunner);
                // The first heartbeat fires 30 s after start, and each run then reschedules
                // itself.
                handler.postDelayed(heartBeatIntervalRunner, HEART_BEAT_INTERVAL_IN_MILLISECONDS);
            } else {
                stopLocationUpdates(AppData.getLocalizedString("couldNotTurnOnTracking"));
            }
        }
    }

    private void startLocationUpdates() {
        // Permission is checked again because requestLocationUpdates needs it; results are
        // delivered on the main looper.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient.requestLocationUpdates(getMobileLocationRequest(), locationCallback,
                    Looper.getMainLooper());
            showToast(AppData.getLocalizedString("trackingOn"));
        } else {
            stopLocationUpdates(AppData.getLocalizedString("couldNotTurnOnTracking"));
        }
    }

    /**
     * Builds the ongoing notification whose turn-off action broadcasts STOP_UPDATE_LOCATION.
     */
    private Notification getServiceNotification() {
        String notificationTitle = AppData.getLocalizedString("trackingOn");
        int smallSizeIcon = android.R.drawable.ic_menu_mylocation;
        // The stop location updates action
        String packageName = getApplicationContext().getPackageName();
        Intent stopLocationUpdatesIntent = new Intent(STOP_UPDATE_LOCATION);
        // Setting the package limits delivery to receivers in this app.
        stopLocationUpdatesIntent.setPackage(packageName);
        // From Android 12 (API S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
        // is used there.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent stopLocationUpdatesPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                stopLocationUpdatesIntent, flags);

        NotificationCompat.Action action = new NotificationCompat.Action(smallSizeIcon, AppData.getLocalizedString("turnOff"), stopLocationUpdatesPendingIntent);

        // Start for foreground service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new NotificationCompat.Builder(this, Properties.NOTIFICATION_CHANNEL_BACKGROUND_ID)
                    .setSmallIcon(smallSizeIcon)
                    .setContentTitle(notificationTitle)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .addAction(action)
                    .build();
        } else {
            return new NotificationCompat.Builder(this, Properties.NOTIFICATION_CHANNEL_BACKGROUND_ID)
                    .addAction(action)
                    .build();
        }
    }

    protected void stopLocationUpdates() {
        stopLocationUpdates(AppData.getLocalizedString("trackingOff"));
    }

    /**
     * Removes the callback, drops the foreground notification and stops the service, which reaches
     * onDestroy once no client is bound.
     */
    protected void stopLocationUpdates(String message) {
        fusedLocationClient.removeLocationUpdates(locationCallback);
        stopForeground(true);
        stopSelf();
        showToast(message);
    }

    public void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return mAllowRebind;
    }

    @Override
    public void onDestroy() {
        // Clearing instance makes LocationCallback see the service as stopped on its next result.
        instance = null;
        locationCallback = null;
        unregisterReceiver(mReceiver);
        // The OFF report is posted and runs after onDestroy returns; the heartbeat is removed so
        // no further heartbeats follow.
        handler.post(locationOffRunner);
        handler.removeCallbacks(heartBeatIntervalRunner);
        WritableMap map = Arguments.createMap();
        map.putString("status", CourierTrackingServiceStatus.OFF.value);
        FDCourierTrackingModule.sendEventToJS(CourierTrackingServiceEvent.STATUS_CHANGED.value, map);
    }

    private Runnable heartBeatIntervalRunner = new Runnable() {
        @Override
        public void run() {
            // The runnable reschedules itself first, keeping a fixed 30 s cycle until onDestroy
            // removes it.
            handler.postDelayed(heartBeatIntervalRunner, HEART_BEAT_INTERVAL_IN_MILLISECONDS);
            sendLocation(CourierLocationStatus.HEART_BEAT.value);
        }
    };

    private Runnable locationOnRunner = new Runnable() {
        @Override
        public void run() {
            sendLocation(CourierLocationStatus.ON.value);
        }
    };

    private Runnable locationOffRunner = new Runnable() {
        @Override
        public void run() {
            sendLocation(CourierLocationStatus.OFF.value);
        }
    };

    /**
     * Sends only when fine location permission is granted. It refreshes currentLocation
     * asynchronously but builds the update from the value an earlier call cached, so a report can
     * lag one fix behind. Before any fix it sends 0.0, 0.0.
     */
    private void sendLocation(String status) {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        currentLocation = location;
                    }
                }
            });
            double latitude = currentLocation != null ? currentLocation.getLatitude() : 0.0;
            double longitude = currentLocation != null ? currentLocation.getLongitude() : 0.0;

            // A null companyId becomes 0, and a non-numeric id makes Long.valueOf throw
            // NumberFormatException.
            BackendService.updateLocation(new CourierGeoUpdate(Long.valueOf(AppData.getCompanyIdOrDefault()),
                    latitude, longitude, status), AppData.token, AppData.baseUrl);
        }
    }

    /**
     * Built once: 10 s interval, 10 s fastest interval, high accuracy.
     */
    private LocationRequest getMobileLocationRequest() {
        if (mobileLocationRequest == null) {
            mobileLocationRequest = LocationRequest.create();
            mobileLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
            mobileLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
            mobileLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }

        return mobileLocationRequest;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then starts tracking again.
        return START_STICKY;
    }
}
