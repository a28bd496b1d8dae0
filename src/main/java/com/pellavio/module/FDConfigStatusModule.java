/*
 * A React Native native module that reports device settings relevant to background work as one map
 * of booleans. It covers battery optimisation and power-save state, notification enablement and
 * location provider availability. Each call queries the system services fresh, and any exception
 * rejects the promise.
 */
package com.pellavio.module;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import javax.annotation.Nonnull;

public class FDConfigStatusModule extends ReactContextBaseJavaModule {
    FDConfigStatusModule(@Nonnull ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "FDConfigStatusModule";
    }

    @ReactMethod
    public void getAppStatus(Promise promise) {

        try {
            WritableMap params = Arguments.createMap();
            // Below API 23 the two battery keys are left out of the map entirely rather than set
            // to false, so JS must treat a missing key as unknown.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) getReactApplicationContext().getSystemService(Context.POWER_SERVICE);

                // Inverted: true means the app is still subject to battery optimisation, i.e. it
                // is not on the exemption list.
                params.putBoolean("batteryOptimizationStatus",!powerManager.isIgnoringBatteryOptimizations(getReactApplicationContext().getPackageName()));
                params.putBoolean("isPowerSaveMode",powerManager.isPowerSaveMode());
            }

            // NotificationManagerCompat answers on every API level, so this key is always present.
            params.putBoolean("notificationPermissionStatus",NotificationManagerCompat.from(getReactApplicationContext()).areNotificationsEnabled());

            LocationManager locationManager = (LocationManager) getReactApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkLocationEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // True if either provider is on; for example GPS off with network location on still
            // yields true.
            params.putBoolean("locationServiceStatus",isGPSEnabled || isNetworkLocationEnabled);

           promise.resolve(params);

        } catch (Exception e) {
            promise.reject(e.getMessage(), e);
        }
    }
}
