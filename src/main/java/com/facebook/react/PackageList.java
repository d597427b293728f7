package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;
import com.velravio.VelraVioPackage;
import java.util.ArrayList;
import java.util.Arrays;
import org.devio.rn.splashscreen.SplashScreenReactPackage;

/**
 * The packages of the app's native dependencies, as React Native's autolinking lists them.
 */
public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new MainReactPackage(),
      new SplashScreenReactPackage(),
      new VelraVioPackage()
    ));
  }
}
