/*
 * Starts the app process for React Native. It keeps two hosts and hands out one of them on every
 * getReactNativeHost call, picked by the new-architecture build flag. onCreate sets the
 * TurboModule flag to match that choice and initialises SoLoader. On Android 8 and later it also
 * creates the channel that the tracking service's foreground notification is posted on.
 */
package com.ralrizo;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.config.ReactFeatureFlags;
import com.facebook.soloader.SoLoader;
import com.pellavio.constant.Properties;
import com.pellavio.module.FDPackage;
import com.ralrizo.newarchitecture.MainApplicationReactNativeHost;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  /**
   * Old-architecture host: the autolinked packages plus FDPackage, developer support only in debug
   * builds, and the JavaScript entry module index.
   */
  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          List<ReactPackage> packages = new PackageList(this).getPackages();
          // The app's own modules cannot be autolinked, so their package is added by hand.
          packages.add(new FDPackage());
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }
      };

  /**
   * Built even when the flag is off, but returned only when it is on.
   */
  private final ReactNativeHost mNewArchitectureNativeHost =
      new MainApplicationReactNativeHost(this);

  @Override
  public ReactNativeHost getReactNativeHost() {
    if (BuildConfig.IS_NEW_ARCHITECTURE_ENABLED) {
      return mNewArchitectureNativeHost;
    } else {
      return mReactNativeHost;
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // TurboModules are used only with the new architecture.
    ReactFeatureFlags.useTurboModules = BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;
    SoLoader.init(this, /* native exopackage */ false);
    // CourierTrackingService's foreground notification is posted on this channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(Properties.NOTIFICATION_CHANNEL_BACKGROUND_ID,
          getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
      // Creating a channel whose ID already exists does not add a second one, so this can run on
      // every start.
      getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }
  }
}
