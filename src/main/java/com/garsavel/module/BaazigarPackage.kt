/*
 * Hands React Native one UpiPaymentModule, built on the given context, as its only native module,
 * and no view managers; ReactHost.module finds UpiPayment by scanning these lists.
 */
package com.garsavel.module

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.pelvaro.UpiPaymentModule

/**
 * The app's own native modules, which autolinking does not pick up.
 */
class BaazigarPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(UpiPaymentModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        emptyList()
}
