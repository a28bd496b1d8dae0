/*
 * Unlike React Native's SoLoader, init ignores both arguments.
 */
package com.pellavio.stubs;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for React Native's native library loading, which cannot run on the JVM: SoLoader.init
 * unpacks nothing, and loadLibrary loads nothing.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
        SoLoader.setSystemLoadLibraryWrapper(libraryName -> { });
    }
}
