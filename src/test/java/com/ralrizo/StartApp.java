/*
 * Plays one courier session: reads the build configs and app status, starts tracking, feeds GPS
 * fixes, changes the company and stops. System properties choose the i18n texts, the permission,
 * the token, the company IDs, the fixes and how to stop. After each action, step runs the main
 * looper and prints, in order, the new events, the latest toast and every backend request. The
 * service is driven by hand from the intent the module starts, so each later use of it checks
 * first that it exists.
 */
package com.ralrizo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.pellavio.module.FDBuildConfigModule;
import com.pellavio.module.FDConfigStatusModule;
import com.pellavio.module.FDCourierTrackingModule;
import com.pellavio.service.CourierTrackingService;
import com.pellavio.stubs.JavaScriptStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The start: runs the app under Robolectric as its users run it, and prints each call, event,
 * backend request, notification and toast in the order they happen. It is not a test, and
 * `mvn -q test` leaves it out; README shows how to run it and its inputs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
  private final MockWebServer backend = new MockWebServer();
  private JavaScriptStandIn js;
  private ServiceController<CourierTrackingService> service;
  /**
   * eventsShown and toastsShown count what step has already printed, so each step prints only what
   * is new.
   */
  private int eventsShown;
  private int toastsShown;

  @Test
  public void run() throws Exception {
    // Pairs are key=text joined by semicolons. The limit of 2 keeps any further = in the text, and
    // a pair with no = gets empty text, so turnOff=Turn off maps turnOff to Turn off.
    String[] i18nPairs = System.getProperty("i18n", "trackingOn=Tracking on;trackingOff=Tracking off;turnOff=Turn off").split(";");
    JavaOnlyMap i18n = new JavaOnlyMap();
    for (String pair : i18nPairs) {
      String[] keyAndText = pair.split("=", 2);
      i18n.putString(keyAndText[0], keyAndText.length > 1 ? keyAndText[1] : "");
    }
    // The backend listens where base_url points.
    Uri baseUrl = Uri.parse(app.getString(R.string.base_url));
    // Binding to base_url's own host and port means the app's requests reach this server without
    // any rewrite.
    backend.start(InetAddress.getByName(baseUrl.getHost()), baseUrl.getPort());

    js = new JavaScriptStandIn(app);
    // BASE_URL here equals the base_url resource, so tracking posts to the server started above.
    ReadableMap configs = (ReadableMap) call("getBuildConfigs()", js.<FDBuildConfigModule>module("FDBuildConfigModule")::getBuildConfigs);
    call("getAppStatus()", js.<FDConfigStatusModule>module("FDConfigStatusModule")::getAppStatus);
    FDCourierTrackingModule tracking = js.module("FDCourierTrackingModule");

    // Any permission value other than denied grants the location permission.
    if ("denied".equals(System.getProperty("permission"))) {
      shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    } else {
      shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }
    String token = System.getProperty("token", "courier-token");
    String companyId = System.getProperty("companyId", "1");
    print("JS startCourierTrackingService(" + token + ", " + companyId + ", " + configs.getString("BASE_URL") + ", " + i18n + ")");
    tracking.startCourierTrackingService(token, companyId, configs.getString("BASE_URL"), i18n);
    Intent started = shadowOf(app).getNextStartedService();
    // No intent is recorded when permission is denied, and the run then goes on without a service
    // or a notification.
    if (started != null) {
      service = Robolectric.buildService(CourierTrackingService.class, started).create().startCommand(0, 1);
      Notification notification = shadowOf(service.get()).getLastForegroundNotification();
      print("notification \"" + notification.extras.getString(Notification.EXTRA_TITLE)
          + "\", action \"" + notification.actions[0].title + "\"");
    }
    // A zero step runs what is already queued on the main looper without moving its clock.
    step(Duration.ZERO);
    call("isCourierTrackingServiceRunning()", tracking::isCourierTrackingServiceRunning);

    // Fixes are lat,lng pairs joined by semicolons; each is fed as a GPS fix, then given a zero
    // step for its own report and a 30-second step for a heartbeat.
    for (String fix : System.getProperty("fixes", "52.5200,13.4050;52.5210,13.4070").split(";")) {
      String[] latLng = fix.split(",");
      Location location = new Location(LocationManager.GPS_PROVIDER);
      location.setLatitude(Double.parseDouble(latLng[0]));
      location.setLongitude(Double.parseDouble(latLng[1]));
      location.setTime(System.currentTimeMillis());
      location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
      print("GPS fix " + fix);
      shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
      step(Duration.ZERO);
      step(Duration.ofSeconds(30));
    }

    String newCompanyId = System.getProperty("newCompanyId", "2");
    print("JS updateCompanyCourierTrackingService(" + newCompanyId + ")");
    tracking.updateCompanyCourierTrackingService(newCompanyId);
    step(Duration.ofSeconds(30));

    // Stopping from the notification needs a running service; otherwise, and by default, the
    // module's stop call is used.
    if ("notification".equals(System.getProperty("stop")) && service != null) {
      print("user taps the notification's action");
      shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent.send();
    } else {
      print("JS stopCourierTrackingService()");
      tracking.stopCourierTrackingService();
    }
    step(Duration.ZERO);
    // Robolectric does not destroy a service that stopped itself, so destroy is called here, and a
    // further step prints what that produces.
    if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
      service.destroy();
      step(Duration.ZERO);
    }
    call("isCourierTrackingServiceRunning()", tracking::isCourierTrackingServiceRunning);
    backend.shutdown();
  }

  /**
   * A rejection arrives here as the IllegalStateException from await, carrying the rejection code;
   * it is printed and gives null, so the run continues.
   */
  private Object call(String name, Consumer<Promise> method) {
    try {
      Object result = js.await(method);
      print("JS " + name + " resolved " + result);
      return result;
    } catch (IllegalStateException rejection) {
      print("JS " + name + " rejected " + rejection.getMessage());
      return null;
    }
  }

  /** Lets the main looper run for the given time, then prints what happened. */
  private void step(Duration time) throws InterruptedException {
    shadowOf(Looper.getMainLooper()).idleFor(time);
    while (eventsShown < js.emitted.size()) {
      print("event " + js.emitted.get(eventsShown++));
    }
    // Only the latest toast is printed: if two show within one step, the count jumps by two and
    // the first is skipped.
    if (toastsShown < ShadowToast.shownToastCount()) {
      toastsShown = ShadowToast.shownToastCount();
      print("toast " + ShadowToast.getTextOfLatestToast());
    }
    RecordedRequest request;
    // Drains every request received so far; each poll may wait 500 ms, so every step takes at
    // least half a second.
    while ((request = backend.takeRequest(500, TimeUnit.MILLISECONDS)) != null) {
      print("backend " + request.getMethod() + " " + request.getPath() + " Authorization: "
          + request.getHeader("Authorization") + " " + request.getBody().readUtf8());
    }
  }

  private static void print(String line) {
    System.out.println(line);
  }
}
