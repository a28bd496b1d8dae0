package com.ralrizo.newarchitecture.modules;

import com.facebook.jni.HybridData;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.soloader.SoLoader;

import java.util.List;

/**
 * Class responsible to load the TurboModules. This class has native methods and needs a
 * corresponding C++ implementation/header file to work correctly.
 */
public class MainApplicationTurboModuleManagerDelegate extends ReactPackageTurboModuleManagerDelegate {

  /**
   * Static and volatile, so every delegate instance sees that the library was already loaded.
   */
  private static volatile boolean sIsSoLibraryLoaded;

  protected MainApplicationTurboModuleManagerDelegate(
      ReactApplicationContext reactApplicationContext, List<ReactPackage> packages) {
    super(reactApplicationContext, packages);
  }

  /**
   * Runs under this instance's lock, and the flag keeps later calls from loading the library
   * again.
   */
  @Override
  protected synchronized void maybeLoadOtherSoLibraries() {
    if (!sIsSoLibraryLoaded) {
      // The app's native modules library is loaded only once.
      SoLoader.loadLibrary("dms_appmodules");
      sIsSoLibraryLoaded = true;
    }
  }

  @Override
  protected native HybridData initHybrid();

  /**
   * Implemented in native code from the app modules library.
   */
  native boolean canCreateTurboModule(String moduleName);

  /**
   * Builder handed to React Native so that TurboModules are created through this delegate.
   */
  public static class Builder
      extends ReactPackageTurboModuleManagerDelegate.Builder {

    @Override
    protected MainApplicationTurboModuleManagerDelegate build(
        ReactApplicationContext context, List<ReactPackage> packages) {
      return new MainApplicationTurboModuleManagerDelegate(context, packages);
    }
  }
}
