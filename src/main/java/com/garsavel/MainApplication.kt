/*
 * Sets up the React Native application. The native host builds its package list from the
 * autolinked packages plus BaazigarPackage, loads the JS entry module "index", and takes its
 * developer-support, New Architecture and Hermes flags from BuildConfig. The React host is exposed
 * through a getter over that same native host, and onCreate initialises SoLoader with the merged
 * library mapping.
 */
package com.garsavel

import android.app.Application
import com.garsavel.module.BaazigarPackage
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.telrevik.app.BuildConfig

class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {

        override fun getPackages(): MutableList<ReactPackage> {
          // The autolinked list is mutable, so packages registered by hand are appended to it.
          val packages = PackageList(this).packages
          packages.add(BaazigarPackage()) // Packages that cannot be autolinked yet can be added manually here.
          return packages
        }

        override fun getJSMainModuleName(): String = "index"

        override fun getUseDeveloperSupport(): Boolean = BuildConfig.DEBUG

        override val isNewArchEnabled: Boolean = BuildConfig.IS_NEW_ARCHITECTURE_ENABLED
        override val isHermesEnabled: Boolean = BuildConfig.IS_HERMES_ENABLED
      }

  override val reactHost: ReactHost
    get() = getDefaultReactHost(
        this.applicationContext,
        reactNativeHost)

  override fun onCreate() {
    super.onCreate()
    SoLoader.init(this, OpenSourceMergedSoMapping)
  }
}
