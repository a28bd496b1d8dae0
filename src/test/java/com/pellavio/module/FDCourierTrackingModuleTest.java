package com.pellavio.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.facebook.react.bridge.JavaOnlyMap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pellavio.service.CourierTrackingService;
import com.pellavio.stubs.JavaScriptStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class FDCourierTrackingModuleTest {
    private static final String STATUS_CHANGED = "COURIER_TRACKING_SERVICE_STATUS_CHANGED ";

    private final MockWebServer backend = new MockWebServer();
    private Application app;
    private JavaScriptStandIn js;
    private FDCourierTrackingModule tracking;
    private ServiceController<CourierTrackingService> service;

    @Before
    public void setUp() throws IOException {
        backend.start();
        app = RuntimeEnvironment.getApplication();
        js = new JavaScriptStandIn(app);
        tracking = js.module("FDCourierTrackingModule");
    }

    @After
    public void tearDown() throws IOException {
        // The check skips a service that assertStops has already destroyed, so destroy is not
        // called twice.
        if (service != null && CourierTrackingService.isServiceRunning()) {
            service.destroy();
        }
        backend.shutdown();
    }

    /** Starts tracking for company 7 as JavaScript does, and the service as Android does. */
    private void start(JavaOnlyMap i18n) {
        // The module checks this permission before starting anything; without it only an error
        // event is emitted, as startWithoutPermissionEmitsError shows.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The base URL points at this test's MockWebServer, so every report lands in backend.
        tracking.startCourierTrackingService("token-1", "7",
                "http://" + backend.getHostName() + ":" + backend.getPort(), i18n);
        // Robolectric only records startService, so the service is built from that intent and
        // given create and one start command by hand.
        Intent intent = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(CourierTrackingService.class, intent).create().startCommand(0, 1);
    }

    private JsonObject nextReport(String status, long companyId) throws InterruptedException {
        // Running the main looper first lets work posted to the main thread run before the wait.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to five seconds; a null request fails the next assertion, with the expected
        // status in the message.
        RecordedRequest request = backend.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no " + status + " report", request);
        assertEquals("/mobile/p/courier/updatelocation", request.getPath());
        assertEquals("token-1", request.getHeader("Authorization"));
        // The body is a JSON object with at least status and companyId; for a fix it also carries
        // latitude and longitude.
        JsonObject report = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        assertEquals(status, report.get("status").getAsString());
        assertEquals(companyId, report.get("companyId").getAsLong());
        return report;
    }

    private boolean isRunning() {
        return (Boolean) js.await(tracking::isCourierTrackingServiceRunning);
    }

    @Test
    public void startReportsOnAndShowsTheNotification() throws InterruptedException {
        // turnOff is left out of the map, so its action shows the key's name.
        start(JavaOnlyMap.of("trackingOn", "Tracking is on"));

        nextReport("on", 7);
        assertEquals(STATUS_CHANGED + "{status=on}", js.emitted.get(0));
        assertEquals("Tracking is on", ShadowToast.getTextOfLatestToast());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("background_channel_id", notification.getChannelId());
        assertEquals("Tracking is on", notification.extras.getString(Notification.EXTRA_TITLE));
        // A key missing from the i18n map shows as key- followed by its name.
        assertEquals("key-turnOff", notification.actions[0].title.toString());
        assertTrue(isRunning());
    }

    @Test
    public void startWithoutPermissionEmitsError() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Port 1 is never contacted: no service starts, so no report is sent.
        tracking.startCourierTrackingService("token-1", "7", "http://localhost:1", new JavaOnlyMap());

        assertEquals(STATUS_CHANGED + "{status=error}", js.emitted.get(0));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void fixesAndHeartbeatsReportThePositionForTheCurrentCompany() throws InterruptedException {
        start(new JavaOnlyMap());
        nextReport("on", 7);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // A fix is reported with status heart_beat and carries its coordinates unchanged.
        JsonObject report = nextReport("heart_beat", 7);
        assertEquals(52.52, report.get("latitude").getAsDouble(), 0);
        assertEquals(13.405, report.get("longitude").getAsDouble(), 0);

        // The new company shows in the next heartbeat, which advancing the main looper by 30
        // seconds brings about.
        tracking.updateCompanyCourierTrackingService("8");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        nextReport("heart_beat", 8);
    }

    /** Stops tracking with the given action, and destroys the service once it stopped itself. */
    private void assertStops(Runnable stop) throws InterruptedException {
        start(new JavaOnlyMap());
        nextReport("on", 7);

        stop.run();
        // Idling lets the stop request reach the service before its state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The service stops itself, but Robolectric does not destroy it, so the test calls destroy
        // to run onDestroy.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals("key-trackingOff", ShadowToast.getTextOfLatestToast());
        service.destroy();

        // The off report and the off event come after destroy, and the off event is the last one
        // emitted.
        nextReport("off", 7);
        assertEquals(STATUS_CHANGED + "{status=off}", js.emitted.get(js.emitted.size() - 1));
        assertFalse(isRunning());
    }

    @Test
    public void stopFromJavaScript() throws InterruptedException {
        assertStops(tracking::stopCourierTrackingService);
    }

    @Test
    public void stopFromTheNotification() throws InterruptedException {
        assertStops(() -> {
            try {
                // Sending the action's PendingIntent is what a tap does; its checked exception is
                // wrapped because a Runnable cannot throw one.
                shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent.send();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
