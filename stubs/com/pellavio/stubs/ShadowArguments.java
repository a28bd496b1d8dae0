/*
 * Gives Java-only maps and arrays where React Native returns native-backed ones.
 */
package com.pellavio.stubs;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for React Native's native maps and arrays, which need libreactnativejni: Arguments
 * gives their Java-only twins instead.
 */
@Implements(Arguments.class)
public class ShadowArguments {

    @Implementation
    protected static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    @Implementation
    protected static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
