package com.pellavio.module;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.PowerManager;

import com.facebook.react.bridge.ReadableMap;
import com.pellavio.stubs.JavaScriptStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class FDConfigStatusModuleTest {
    private Application app;
    private JavaScriptStandIn js;
    private FDConfigStatusModule status;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        js = new JavaScriptStandIn(app);
        status = js.module("FDConfigStatusModule");
    }

    private ReadableMap appStatus() {
        return (ReadableMap) js.await(status::getAppStatus);
    }

    @Test
    public void powerKeysFollowPowerSaveModeAndTheIgnoreList() {
        ShadowPowerManager power = shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE));
        power.setIsPowerSaveMode(true);
        // The ignore list is keyed by package name, so the app's own name must be used for the
        // module to see the entry.
        power.setIgnoringBatteryOptimizations(app.getPackageName(), true);
        assertTrue(appStatus().getBoolean("isPowerSaveMode"));
        // Inverted: false while the app is on the ignore list.
        assertFalse(appStatus().getBoolean("batteryOptimizationStatus"));

        // Both settings are flipped back to show that the keys are read anew on each call rather
        // than once.
        power.setIsPowerSaveMode(false);
        power.setIgnoringBatteryOptimizations(app.getPackageName(), false);
        assertFalse(appStatus().getBoolean("isPowerSaveMode"));
        assertTrue(appStatus().getBoolean("batteryOptimizationStatus"));
    }

    @Test
    public void notificationsAndLocationFollowTheDevice() {
        // Notifications start out enabled under Robolectric, so the first call reports true before
        // the shadow turns them off.
        assertTrue(appStatus().getBoolean("notificationPermissionStatus"));
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(appStatus().getBoolean("notificationPermissionStatus"));

        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // With GPS off and the network provider on, the key is still true; it turns false only
        // once the network provider is off as well.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(appStatus().getBoolean("locationServiceStatus"));
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(appStatus().getBoolean("locationServiceStatus"));
    }
}
