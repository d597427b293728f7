/*
 * Carries out the payment service over the HTTP client and reports each result through a Callback.
 * createOrder validates locally, then runs the request on the IO dispatcher and answers on the
 * main thread. processPayment fetches a script and engine and shows them in a new PaymentDialog,
 * which it stores in the shared dialog field. onActivityResume later reads that field to reload
 * the page. Transaction details are fetched the same way and passed through unchanged.
 */
package app.payment

import app.service.PaymentService
import android.app.Activity
import app.payment2.PaymentDialog
import app.util.PaymentUtils
import com.google.gson.Gson
import com.velsatec.onepay.interfaces.Callback
import com.velsatec.onepay.models.CreateOrderData
import com.velsatec.onepay.models.CreateOrderResponseModel
import com.velsatec.onepay.models.TransactionDetailsData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import onepay.network.PaymentHttpClient
import org.json.JSONObject

internal class PaymentManager : PaymentService{
    var dialog: PaymentDialog ?= null

    /**
     * Folds every outcome into a CreateOrderResponseModel, so callers never see an exception. HTTP
     * errors and thrown exceptions both become models with success false.
     */
    private suspend fun requestCreateOrder(request: JSONObject): CreateOrderResponseModel {
        return withContext(Dispatchers.IO) {
            var response: CreateOrderResponseModel
            try {
                val paymentApi = PaymentHttpClient.createPaymentApi()
                val obj = PaymentUtils.jsonToMap(request)
                val result = paymentApi.createOrder(obj)
                response = if (result.isSuccessful) {
                    result.body() ?: CreateOrderResponseModel(
                        success = false,
                        message = "Empty response body"
                    )
                } else {
                    val errorJson = result.errorBody()?.string()
                    // Gson returns null for a null or empty error body, which falls through to
                    // "Unknown error". Malformed JSON throws and is caught below.
                    Gson().fromJson(errorJson, CreateOrderResponseModel::class.java)
                        ?: CreateOrderResponseModel(
                            success = false,
                            message = "Unknown error"
                        )
                }
            } catch (e: Exception) {
                response = CreateOrderResponseModel(
                    success = false,
                    message = e.localizedMessage ?: "Exception occurred"
                )
            }
            response
        }
    }

    override fun createOrder(request: JSONObject, callback: Callback<CreateOrderData>?) {
        // A request that fails validation is reported at once, on the caller's thread, and no
        // network call is made.
        val (success, message) = PaymentUtils.validatePaymentRequest(request)
        if (!success) {
            callback?.onFailure(message)
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            val response = requestCreateOrder(request)
            // Both the flag and the data are required. A response with success true but no data
            // still goes to onFailure with the server's message.
            val success = response.success && response.data != null
            if (success) {
                callback?.onSuccess(response.data)
            } else {
                callback?.onFailure(response.message)
            }
        }
    }

    override fun getTransactionDetails(id: String, callback: Callback<TransactionDetailsData>?) {
        val request = JSONObject()
        request.put("id", id)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val result =
                    PaymentHttpClient
                        .createPaymentApi()
                        .getTransactionDetails(PaymentUtils.jsonToMap(request))
                if (result.isSuccessful && result.body() != null) {
                    callback?.onSuccess(result.body()?.data!!)
                } else {
                    callback?.onFailure(result.errorBody()?.string() ?: "Unknown error")
                }
            } catch (e: Exception) {
                callback?.onFailure(e.localizedMessage ?: "Exception occurred")
            }
        }
    }

    override fun onActivityResume() {
        // Reload the visible payment page with the redirect flag when a load is pending
        dialog?.let { dialog ->
            if (dialog.isShowing && PaymentDialog.loadPending) {
                dialog.loadPage("&redirect=true")
            }
        }
    }

    override fun processPayment(activity: Activity, id: String, callback: Callback<JSONObject>?) {
        val request = JSONObject().apply {
            put("id", id)
        }
        // The offline check runs before any coroutine, so "No internet connection." is delivered
        // on the caller's thread.
        if (PaymentUtils.isNetworkAvailable(activity)) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val response = PaymentHttpClient
                        .createPaymentApi()
                        .processPayment(PaymentUtils.jsonToMap(request))
                    if (response.isSuccessful) {
                        // The dialog is created and shown on the main thread; an answer without
                        // data fails.
                        withContext(Dispatchers.Main) {
                            response.body()?.data?.let { data ->
                                dialog?.dismiss()
                                // The old dialog is dismissed before it is replaced, so the field
                                // only refers to the latest dialog, which onActivityResume then
                                // acts on.
                                dialog = PaymentDialog(activity,data.script,data.engine,callback)
                                dialog?.show()
                            } ?: callback?.onFailure("Empty response body")
                        }
                    } else {
                        // Unlike the success path, this failure and the exception below are
                        // delivered on the IO dispatcher, not the main thread, so callback code
                        // that touches views must switch threads itself.
                        val error = response.errorBody()?.string() ?: "U_E"
                        callback?.onFailure(error)
                    }
                } catch (e: Exception) {
                    callback?.onFailure(
                        e.localizedMessage ?: "An unexpected error occurred."
                    )
                }
            }
        } else {
            callback?.onFailure("No internet connection.")
        }

    }
}
