/*
 * A bridge that lets JavaScript start, stop and query the courier tracking service and hear its
 * status. start copies the token, company id, base URL and i18n map into AppData's static fields,
 * then sends the start intent. Stopping goes through a package-scoped broadcast, not stopService.
 * The static reactContext is shared with the static sendEventToJS, and the lifecycle callbacks
 * keep it in step with the React host.
 */
package com.pellavio.module;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.pellavio.constant.CourierTrackingServiceEvent;
import com.pellavio.constant.CourierTrackingServiceStatus;
import com.pellavio.service.AppData;
import com.pellavio.service.CourierTrackingService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FDCourierTrackingModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    /**
     * Static so sendEventToJS can emit without a module instance; while it is null, events are
     * silently dropped.
     */
    private static ReactApplicationContext reactContext;

    FDCourierTrackingModule(@Nonnull ReactApplicationContext context) {
        super(context);
        reactContext = context;
        // Registering lets onHostResume and onHostDestroy set and clear the shared context.
        context.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        return "FDCourierTrackingModule";
    }

    @ReactMethod
    public void startCourierTrackingService(
            String token,
            String companyId,
            String baseUrl,
            ReadableMap i18n
    ) {
        // These are written on every call, even when the permission check below fails and no
        // service starts.
        AppData.token = token;
        AppData.companyId = companyId;
        AppData.baseUrl = baseUrl;
        AppData.i18n = i18n;

        Intent intentService = new Intent(getReactApplicationContext(), CourierTrackingService.class);

        // Only fine location is checked; without it the service is not started and JS receives a
        // status event with "error" instead.
        if(ContextCompat.checkSelfPermission(getReactApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            // From Android O, a service started from the background must use
            // startForegroundService and then promote itself to the foreground within the system's
            // time limit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getReactApplicationContext().startForegroundService(intentService);
            }else{
                getReactApplicationContext().startService(intentService);
            }
        }else{
            WritableMap params = Arguments.createMap();
            params.putString("status", CourierTrackingServiceStatus.ERROR.value);
            sendEventToJS(CourierTrackingServiceEvent.STATUS_CHANGED.value, params);
        }

    }

    @ReactMethod
    public void stopCourierTrackingService() {
        String packageName = getReactApplicationContext().getPackageName();
        // setPackage limits delivery of the stop action to receivers in this app.
        Intent intent = new Intent(CourierTrackingService.STOP_UPDATE_LOCATION);
        intent.setPackage(packageName);
        getReactApplicationContext().sendBroadcast(intent);
    }

    @ReactMethod
    public void updateCompanyCourierTrackingService(String companyId) {
        // Only changes the static field; nothing is sent to an already running service.
        AppData.companyId = companyId;
    }

    @ReactMethod
    public void isCourierTrackingServiceRunning(Promise promise) {
        try {
            // Resolves with whatever CourierTrackingService.isServiceRunning reports at call time.
            promise.resolve(CourierTrackingService.isServiceRunning());
        } catch (Exception e) {
            promise.reject(e.getMessage(), e);
        }
    }

    public static void sendEventToJS(String eventName, @Nullable WritableMap params) {
        // Skips emitting when the context was cleared or no React instance is active, so early or
        // late events are lost rather than throwing.
        if (reactContext != null && reactContext.hasActiveReactInstance()) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }

    @Override
    public void onHostResume() {
        // Restores the context that onHostDestroy cleared, so events flow again once the host
        // returns.
        reactContext = getReactApplicationContext();
    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        reactContext = null;
    }

}
