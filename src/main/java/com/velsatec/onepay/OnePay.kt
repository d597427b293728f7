package com.velsatec.onepay

import android.app.Activity
import com.velsatec.onepay.interfaces.Callback
import com.velsatec.onepay.models.CreateOrderData
import com.velsatec.onepay.models.OnePayConfig
import com.velsatec.onepay.models.TransactionDetailsData
import org.json.JSONException
import org.json.JSONObject
import app.payment.PaymentManager
import app.service.PaymentService

/**
 * Main entry point of the OnePay SDK.
 *
 * This object implements [PaymentService] and provides a singleton
 * interface for all payment operations. It handles SDK initialization and
 * forwards all calls to an internal [PaymentManager] instance.
 */
object OnePay : PaymentService {

    /**
     * Both fields are set and cleared together; a non-null sdkInstance is what every public call
     * treats as initialized.
     */
    private var sdkInstance: PaymentService? = null
    private var onePayConfig: OnePayConfig? = null

    /**
     * Initializes the OnePay SDK with the required configuration.
     *
     * This is the first method that must be called before any other payment operations.
     *
     * @param activity The current activity.
     * @param config The [OnePayConfig] object containing your API key,
     * secret key, and target environment.
     * @throws IllegalArgumentException if the API key or secret key is blank.
     */
    fun initialize(activity: Activity, config: OnePayConfig) {
        // Validation runs before any state changes, so a rejected config leaves an earlier
        // initialization in place.
        if (config.apiKey.isBlank() || config.secretKey.isBlank()) {
            throw IllegalArgumentException("API key and Secret key must not be blank")
        }
        // Already initialized with the same config: nothing to do.
        if (sdkInstance != null && config == onePayConfig) {
            return
        }
        // A different config swaps in a new PaymentManager in place of the previous one.
        sdkInstance = PaymentManager()
        onePayConfig = config
    }

    /**
     * After this, every call except onActivityResume throws IllegalStateException until initialize
     * runs again.
     */
    fun clear() {
        sdkInstance = null
        onePayConfig = null
    }

    /**
     * Creates an order for a payment.
     *
     * @param request A [JSONObject] containing the order details.
     * @param callback A [Callback] that will be invoked with the [CreateOrderData] on success,
     * or an error string on failure.
     * @throws IllegalStateException if [initialize] has not been called.
     */
    override fun createOrder(
        request: JSONObject,
        callback: Callback<CreateOrderData>?
    ) {
        // An uninitialized call fails by exception here; the callback's onFailure is never
        // reached.
        checkInitialized()
        sdkInstance?.createOrder(request, callback)
    }

    /**
     * Fetches the details of a specific transaction.
     *
     * @param id The unique transaction ID.
     * @param callback A [Callback] that will be invoked with the [TransactionDetailsData]
     * on success, or an error string on failure.
     * @throws IllegalStateException if [initialize] has not been called.
     */
    @Throws(JSONException::class)
    override fun getTransactionDetails(
        id: String,
        callback: Callback<TransactionDetailsData>?
    ) {
        checkInitialized()
        sdkInstance?.getTransactionDetails(id, callback)
    }

    /**
     * Initiates a payment process for a given ID.
     *
     * @param activity A valid [Activity] used for the payment.
     * @param id The ID of the order to pay.
     * @param callback A [Callback] that will be invoked with the [JSONObject] result
     * on success, or an error string on failure.
     * @throws IllegalStateException if [initialize] has not been called.
     */
    @Throws(JSONException::class)
    override fun processPayment(
        activity: Activity,
        id: String,
        callback: Callback<JSONObject>?
    ) {
        checkInitialized()
        sdkInstance?.processPayment(activity, id, callback)
    }

    /**
     * Forwards the activity resume event to the SDK instance, if initialized.
     *
     * This method should be called from the `onResume()` lifecycle method of
     * the activity that is using the SDK.
     */
    override fun onActivityResume() {
        // There is no initialization check here, so a resume before initialize or after clear does
        // nothing.
        sdkInstance?.onActivityResume()
    }

    /**
     * Internal helper to safely access the [OnePayConfig].
     *
     * @return The current [OnePayConfig].
     * @throws IllegalStateException if [initialize] has not been called or the
     * configuration is invalid.
     */
    internal fun getConfig(): OnePayConfig {
        checkInitialized()
        // The value is non-null here because checkInitialized passed and onePayConfig is assigned
        // alongside sdkInstance.
        val config = onePayConfig!!
        // Each missing part gets its own message, so callers can tell which setting is wrong.
        if (config.apiKey.isBlank()) {
            throw IllegalStateException("API key is invalid or missing.")
        } else if (config.secretKey.isBlank()) {
            throw IllegalStateException("Secret key is invalid or missing.")
        } else if (config.environment.name.isBlank()) {
            throw IllegalStateException("Environment is not properly set.")
        }
        return config
    }


    /**
     * Internal helper to verify that the SDK is initialized before use.
     * @throws IllegalStateException if [initialize] has not been called.
     */
    private fun checkInitialized() {
        if (sdkInstance == null) {
            throw IllegalStateException("OnePay SDK is not initialized. Call OnePay.initialize() first.")
        }
    }
}
