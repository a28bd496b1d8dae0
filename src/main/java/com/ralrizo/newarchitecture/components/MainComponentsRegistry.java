package com.ralrizo.newarchitecture.components;

import com.facebook.jni.HybridData;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.soloader.SoLoader;

/**
 * Class responsible to load the custom Fabric Components. This class has native methods and needs a
 * corresponding C++ implementation/header.
 */
public class MainComponentsRegistry {

  static {
    // The native half of this class lives in fabricjni, which must be loaded before initHybrid
    // runs.
    SoLoader.loadLibrary("fabricjni");
  }

  /**
   * Holds the native peer, which stays tied to the lifetime of this instance.
   */
  private final HybridData mHybridData;

  private native HybridData initHybrid(ComponentFactory componentFactory);

  private MainComponentsRegistry(ComponentFactory componentFactory) {
    mHybridData = initHybrid(componentFactory);
  }

  public static MainComponentsRegistry register(ComponentFactory componentFactory) {
    return new MainComponentsRegistry(componentFactory);
  }
}
