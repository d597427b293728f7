package app.service

import android.app.Activity
import com.velsatec.onepay.interfaces.Callback
import com.velsatec.onepay.models.CreateOrderData
import com.velsatec.onepay.models.TransactionDetailsData
import org.json.JSONObject

/**
 * The payment operations of the SDK: OnePay offers them and hands them on to a PaymentManager.
 */
interface PaymentService {
    fun createOrder(request: JSONObject, callback: Callback<CreateOrderData>?)

    fun getTransactionDetails(id: String, callback: Callback<TransactionDetailsData>?)

    fun processPayment(activity: Activity, id: String, callback: Callback<JSONObject>?)

    fun onActivityResume()
}
