/*
 * Builds the app's three native modules on the context React Native passes in, and offers no view
 * managers; MainApplication adds this package to the autolinked ones so JavaScript can reach the
 * modules by name.
 */
package com.pellavio.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's native modules with React Native. It has no views of its own.
 */
public class FDPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list.
        return Arrays.<NativeModule>asList(
                new FDBuildConfigModule(reactContext),
                new FDConfigStatusModule(reactContext),
                new FDCourierTrackingModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
