/*
 * Checks what MainApplication's start leaves behind. Robolectric creates the application before
 * the test, so the background notification channel already exists, and each of the three FDPackage
 * modules is found under the name its getName returns.
 */
package com.ralrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;

import com.pellavio.constant.Properties;
import com.pellavio.stubs.JavaScriptStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

  @Test
  public void startCreatesTheChannelAndRegistersTheModules() {
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    assertNotNull(app.getSystemService(NotificationManager.class)
        .getNotificationChannel(Properties.NOTIFICATION_CHANNEL_BACKGROUND_ID));

    JavaScriptStandIn js = new JavaScriptStandIn(app);
    for (String name : new String[] {"FDBuildConfigModule", "FDConfigStatusModule", "FDCourierTrackingModule"}) {
      // module gives null for an unknown name, so a missing module fails here with a
      // NullPointerException.
      assertEquals(name, js.module(name).getName());
    }
  }
}
