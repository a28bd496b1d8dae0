package com.pellavio.module;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.facebook.react.bridge.ReadableMap;
import com.pellavio.stubs.JavaScriptStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FDBuildConfigModuleTest {

    @Test
    public void getBuildConfigsResolvesEveryStringResource() {
        Application app = RuntimeEnvironment.getApplication();
        JavaScriptStandIn js = new JavaScriptStandIn(app);
        FDBuildConfigModule buildConfig = js.module("FDBuildConfigModule");

        ReadableMap configs = (ReadableMap) js.await(buildConfig::getBuildConfigs);

        // The count catches a key added to or dropped from the map; the loop below checks only the
        // keys that are present.
        assertEquals(16, configs.toHashMap().size());
        assertEquals("http://localhost:8080", configs.getString("BASE_URL"));
        // Each key carries the string resource of the same name.
        for (String key : configs.toHashMap().keySet()) {
            // BASE_URL becomes base_url, the resource name looked up in the app's own package.
            int id = app.getResources().getIdentifier(key.toLowerCase(Locale.ROOT), "string", app.getPackageName());
            assertEquals(key, app.getString(id), configs.getString(key));
        }
    }
}
