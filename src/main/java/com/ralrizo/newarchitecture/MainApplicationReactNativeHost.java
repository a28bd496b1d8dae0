/*
 * A ReactNativeHost configured for React Native's new architecture. It takes developer support
 * from BuildConfig.DEBUG, gets its packages from the autolinking PackageList and loads the bundle
 * entry "index". It supplies a TurboModule delegate builder and a JSI package that installs the
 * Fabric UIManager. The UIManager provider builds its component registry and view-manager registry
 * from this host's ReactInstanceManager.
 */
package com.ralrizo.newarchitecture;

import android.app.Application;

import com.ralrizo.BuildConfig;
import com.ralrizo.newarchitecture.components.MainComponentsRegistry;
import com.ralrizo.newarchitecture.modules.MainApplicationTurboModuleManagerDelegate;
import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.react.bridge.JSIModuleProvider;
import com.facebook.react.bridge.JSIModuleSpec;
import com.facebook.react.bridge.JSIModuleType;
import com.facebook.react.bridge.JavaScriptContextHolder;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UIManager;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.react.fabric.CoreComponentsRegistry;
import com.facebook.react.fabric.EmptyReactNativeConfig;
import com.facebook.react.fabric.FabricJSIModuleProvider;
import com.facebook.react.uimanager.ViewManagerRegistry;

import java.util.ArrayList;
import java.util.List;

public class MainApplicationReactNativeHost extends ReactNativeHost {

  public MainApplicationReactNativeHost(Application application) {
    super(application);
  }

  @Override
  public boolean getUseDeveloperSupport() {
    // BuildConfig.DEBUG is a compile-time constant, so developer support follows the build type.
    return BuildConfig.DEBUG;
  }

  @Override
  protected List<ReactPackage> getPackages() {
    // PackageList is generated by autolinking and lists the native packages of installed
    // dependencies.
    return new PackageList(this).getPackages();
  }

  @Override
  protected String getJSMainModuleName() {
    // The bundler entry file name without extension, here index.js.
    return "index";
  }

  @Override
  protected ReactPackageTurboModuleManagerDelegate.Builder getReactPackageTurboModuleManagerDelegateBuilder() {
    // The delegate this builder creates loads the dms_appmodules native library once per process.
    return new MainApplicationTurboModuleManagerDelegate.Builder();
  }

  @Override
  protected JSIModulePackage getJSIModulePackage() {
    // A new provider is built each time getJSIModules runs, using that call's context.
    return new JSIModulePackage() {
      @Override
      public List<JSIModuleSpec> getJSIModules(
          ReactApplicationContext reactApplicationContext, JavaScriptContextHolder jsContext) {
        // The list holds exactly one spec, the Fabric UIManager.
        List<JSIModuleSpec> specs = new ArrayList<>();

        // Registers the Fabric UIManager with the core and app components.
        specs.add(new JSIModuleSpec() {
          @Override
          public JSIModuleType getJSIModuleType() {
            return JSIModuleType.UIManager;
          }

          @Override
          public JSIModuleProvider<UIManager> getJSIModuleProvider() {
            // Core components are registered before the app's own; MainComponentsRegistry loads
            // fabricjni when its class is first used.
            ComponentFactory componentFactory = new ComponentFactory();
            CoreComponentsRegistry.register(componentFactory);
            MainComponentsRegistry.register(componentFactory);

            // View managers come from the host's instance manager, so existing view managers stay
            // reachable from Fabric through this registry.
            ReactInstanceManager reactInstanceManager = getReactInstanceManager();
            ViewManagerRegistry viewManagerRegistry = new ViewManagerRegistry(
              reactInstanceManager.getOrCreateViewManagers(
                reactApplicationContext));

            // EmptyReactNativeConfig supplies no custom configuration values.
            return new FabricJSIModuleProvider(
              reactApplicationContext,
              componentFactory,
              new EmptyReactNativeConfig(),
              viewManagerRegistry);
          }
        });

        return specs;
      }
    };
  }

}
