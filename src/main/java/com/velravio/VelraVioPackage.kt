/*
 * Registers the bridge module with React Native: the info provider advertises one module under
 * VelraVioModule.NAME, and getModule builds it only when asked for by that name.
 */
package com.velravio

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class VelraVioPackage : BaseReactPackage() {

  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? {
    return if (name == VelraVioModule.NAME) {
      VelraVioModule(reactContext)
    } else {
      // Any other requested name yields null, so this package supplies no other module.
      null
    }
  }

  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
    return ReactModuleInfoProvider {
      val moduleInfos: MutableMap<String, ReactModuleInfo> = HashMap()
      // The flags mark it a turbo module that declares constants, needs no eager initialization
      // and may not replace an existing module.
      moduleInfos[VelraVioModule.NAME] = ReactModuleInfo(
        VelraVioModule.NAME,
        VelraVioModule.NAME,
        false,  // canOverrideExistingModule
        false,  // needsEagerInit
        true,  // hasConstants
        false,  // isCxxModule
        true // isTurboModule
      )
      moduleInfos
    }
  }
}
