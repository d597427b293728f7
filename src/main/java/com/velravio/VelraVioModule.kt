package com.velravio

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.velsatec.onepay.OnePay
import com.velsatec.onepay.api.OnePayEnvironment
import com.velsatec.onepay.interfaces.Callback
import com.velsatec.onepay.models.CreateOrderData
import com.velsatec.onepay.models.OnePayConfig
import com.velsatec.onepay.models.TransactionDetailsData
import org.json.JSONObject

/**
 * The JS side finds this module by NAME, and the package registers it under the same constant.
 */
@ReactModule(name = VelraVioModule.NAME)
class VelraVioModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext), RNVelraVioSpec {

  override fun getName(): String {
    return NAME
  }

  /**
   * Initializes the OnePay SDK with the provided API key, secret, and environment.
   *
   * @param apiKey Your OnePay API key
   * @param secret Your OnePay secret key
   * @param environment The target environment ("TEST" or "LIVE", case-insensitive)
   * @param promise Promise to resolve or reject based on initialization success or failure
   */
  @ReactMethod
  override fun initialize(apiKey: String?, secret: String?, environment: String?, promise: Promise) {
    // isNullOrBlank also smart-casts all three strings to non-null for the rest of the method.
    if (apiKey.isNullOrBlank() || secret.isNullOrBlank() || environment.isNullOrBlank()) {
      rejectPromise(promise, "INIT_ERROR", "API key, secret, or environment is null or blank")
      return
    }

    // Read once into a local so that the null check and the SDK call see the same activity.
    val currentActivity = currentActivity
    if (currentActivity == null) {
      rejectPromise(promise, "INIT_ERROR", "Current activity is null")
      return
    }

    // Matching ignores case, so "test" and "Live" are accepted. Any other value rejects and
    // returns before the SDK is touched.
    val onePayEnv = when (environment.uppercase()) {
      "TEST" -> OnePayEnvironment.TEST
      "LIVE" -> OnePayEnvironment.LIVE
      else -> {
        rejectPromise(promise, "INIT_ERROR", "Invalid environment: $environment")
        return
      }
    }

    // Exceptions from building the config or from SDK initialisation reject the promise instead of
    // escaping the bridge call.
    try {
      val config = OnePayConfig(
        apiKey = apiKey,
        secretKey = secret,
        environment = onePayEnv
      )
      OnePay.initialize(currentActivity, config)
      promise.resolve("OnePay initialized successfully")
    } catch (e: Exception) {
      rejectPromise(promise, "INIT_ERROR", e.localizedMessage ?: "Unknown error")
    }
  }

  /**
   * Creates a new order with the provided details.
   *
   * @param request Map containing order details with the following keys:
   *               - amount (Double): The transaction amount
   *               - name (String): The customer's name
   *               - phone (String): The customer's phone number
   *               - email (String): The customer's email address
   * @param promise Promise to resolve with the order details map or reject with an error
   */
  @ReactMethod
  override fun createOrder(request: ReadableMap?, promise: Promise) {
    if (request == null) {
      rejectPromise(promise, "INVALID_REQUEST", "Request map is null")
      return
    }

    // getDouble and getString throw if a key is missing or has the wrong type, and the catch
    // reports that as ORDER_FAILED. The JS keys name, phone and email are renamed to customerName,
    // customerPhone and customerEmail.
    try {
      val requestJson = JSONObject().apply {
        put("amount", request.getDouble("amount"))
        put("customerName", request.getString("name"))
        put("customerPhone", request.getString("phone"))
        put("customerEmail", request.getString("email"))
      }

      // The promise is settled later by one of the callbacks, not when this call returns.
      OnePay.createOrder(requestJson, object : Callback<CreateOrderData> {
        override fun onSuccess(data: CreateOrderData) {
          val responseJson = JSONObject().apply {
            put("id", data.id)
            put("amount", data.amount)
            put("name", data.name)
            put("phone", data.phone)
            put("email", data.email)

          }
          promise.resolve(convertJsonToMap(responseJson))
        }

        override fun onFailure(error: String) {
          rejectPromise(promise, "ORDER_FAILED", "Failed to create order: $error")
        }
      })
    } catch (e: Exception) {
      rejectPromise(promise, "ORDER_FAILED", e.localizedMessage ?: "Unknown error")
    }
  }

  /**
   * Initiates the payment process for a given order ID.
   *
   * @param orderId The ID of the order to process payment for
   * @param promise Promise to resolve with the payment details map or reject with an error
   */
  @ReactMethod
  override fun processPayment(orderId: String?, promise: Promise) {
    if (orderId.isNullOrBlank()) {
      rejectPromise(promise, "INVALID_ORDER_ID", "Order ID is null or empty")
      return
    }

    // A missing activity is reported as PROCESS_PAYMENT_FAILED, while SDK-side failures arrive as
    // PAYMENT_FAILED.
    try {
      val activity = currentActivity
        ?: throw Exception("Activity is null")

      OnePay.processPayment(activity, orderId, object : Callback<JSONObject> {
        override fun onSuccess(data: JSONObject) {
          promise.resolve(convertJsonToMap(data))
        }

        override fun onFailure(error: String) {
          rejectPromise(promise, "PAYMENT_FAILED", "Payment failed: $error")
        }
      })
    } catch (e: Exception) {
      rejectPromise(promise, "PROCESS_PAYMENT_FAILED", e.localizedMessage ?: "Unknown error")
    }
  }

  /**
   * Retrieves transaction details for a given order ID.
   *
   * @param orderId The ID of the order to retrieve transaction details for
   * @param promise Promise to resolve with the transaction details map or reject with an error
   */
  @ReactMethod
  override fun getTransactionDetails(orderId: String?, promise: Promise) {
    if (orderId.isNullOrBlank()) {
      rejectPromise(promise, "INVALID_ORDER_ID", "Order ID is null or empty")
      return
    }

    try {
      // Output keys keep the TransactionDetailsData field names, unlike createOrder, which returns
      // the short JS names.
      OnePay.getTransactionDetails(orderId, object : Callback<TransactionDetailsData> {
        override fun onSuccess(data: TransactionDetailsData) {
          val responseJson = JSONObject().apply {
            put("id", data.id)
            put("orderId", data.orderId)
            put("paymentStatus", data.paymentStatus)
            put("customerPhone", data.customerPhone)
            put("customerName", data.customerName)
            put("customerEmail", data.customerEmail)
            put("createdAt", data.createdAt)
            put("amount", data.amount)
          }
          promise.resolve(convertJsonToMap(responseJson))
        }

        override fun onFailure(error: String) {
          rejectPromise(promise, "TRANSACTION_FAILED", "Failed to get transaction details: $error")
        }
      })
    } catch (e: Exception) {
      rejectPromise(promise, "TRANSACTION_ERROR", e.localizedMessage ?: "Unknown error")
    }
  }

  /**
   * Cleans up any resources held by the OnePay SDK.
   *
   * @param promise Promise to resolve when cleanup is complete
   */
  @ReactMethod
  override fun clear(promise: Promise) {
    // Resolves once clear returns; RNOnePay.onDestroy makes the same call.
    OnePay.clear()
    promise.resolve("OnePay cleared successfully")
  }

  /**
   * Helper method to convert JSONObject to WritableMap
   */
    internal fun convertJsonToMap(json: JSONObject): WritableMap {
      val map = Arguments.createMap()
      val keysIterator = json.keys()

      while (keysIterator.hasNext()) {
        val key = keysIterator.next()
        // Longs become doubles because WritableMap has no long type, so values above 2^53 lose
        // precision (9007199254740993 arrives as 9007199254740992). JSONObject.NULL is not Kotlin
        // null and falls to else as the string "null". Nested objects and arrays become their JSON
        // text.
        when (val value = json.opt(key)) {
          is String -> map.putString(key, value)
          is Int -> map.putInt(key, value)
          is Double -> map.putDouble(key, value)
          is Boolean -> map.putBoolean(key, value)
          is Long -> map.putDouble(key, value.toDouble())
          null -> map.putNull(key)
          else -> map.putString(key, value.toString())
        }
      }

      return map
    }

    /**
     * Helper method to reject promise with standardized error
     */
    internal fun rejectPromise(
      promise: Promise,
      code: String,
      message: String
    ) {
      // Every rejection goes through here, so all methods report errors as a code plus a message.
      promise.reject(code, message)
    }

  companion object {
    const val NAME = "onepay"
  }
}
