/*
 * Declares the calls the JavaScript side can make into the OnePay bridge; every method returns
 * nothing and reports its result or error through the Promise it is given.
 */
package com.velravio

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.turbomodule.core.interfaces.TurboModule

interface RNVelraVioSpec : TurboModule {
  fun initialize(apiKey: String?, secret: String?, environment: String?, promise: Promise)
  fun createOrder(request: ReadableMap?, promise: Promise)
  fun processPayment(orderId: String?, promise: Promise)
  fun getTransactionDetails(orderId: String?, promise: Promise)
  fun clear(promise: Promise)
}
