/*
 * Checks three parts of the payment SDK that need no gateway: the messages of
 * PaymentUtils.validatePaymentRequest, how PaymentUtils.jsonToMap handles nested objects, and how
 * PaymentJsBridge.closePaymentPage turns a page closing without success into a failure. Each
 * validation case breaks one field of an otherwise valid request built by request(), so the
 * message returned should name that field. The bridge case runs against a real dialog shown on a
 * Robolectric activity.
 */
package app.util

import android.app.Activity
import android.app.Dialog
import app.jsbridge.PaymentJsBridge
import com.velsatec.onepay.interfaces.Callback
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentRulesTest {
    /**
     * The defaults pass every rule, so each case overrides just the field under test.
     */
    private fun request(name: String = "Asha", email: String = "asha@example.com", amount: Any = 250.0, phone: String = "9876543210") =
        JSONObject().put("customerName", name).put("customerEmail", email).put("amount", amount).put("customerPhone", phone)

    @Test
    fun validationReportsTheFirstBrokenRule() {
        assertEquals(true to "Validation successful.", PaymentUtils.validatePaymentRequest(request()))
        // Name and email are both blank and the name message wins, so name is checked before
        // email.
        assertEquals("Name is required.", PaymentUtils.validatePaymentRequest(request(name = "", email = "")).second)
        assertEquals("Email is required.", PaymentUtils.validatePaymentRequest(request(email = "")).second)
        assertEquals("Invalid email address.", PaymentUtils.validatePaymentRequest(request(email = "asha@")).second)
        // An amount that is not a number is reported as missing, not as out of range; zero gets
        // the separate greater-than-zero message.
        assertEquals("Amount is required.", PaymentUtils.validatePaymentRequest(request(amount = "ten")).second)
        assertEquals("Amount must be greater than zero.", PaymentUtils.validatePaymentRequest(request(amount = 0)).second)
        assertEquals("Phone number is required.", PaymentUtils.validatePaymentRequest(request(phone = "")).second)
        // A phone number with a country prefix fails, but only the flag is asserted, not which
        // message comes back.
        val invalidPhone = PaymentUtils.validatePaymentRequest(request(phone = "+919876543210"))
        assertEquals(false, invalidPhone.first)
    }

    @Test
    fun jsonToMapConvertsNestedObjects() {
        val map = PaymentUtils.jsonToMap(JSONObject().put("id", "order_1").put("meta", JSONObject().put("n", 2)))
        assertEquals(mapOf("id" to "order_1", "meta" to mapOf("n" to 2)), map)
    }

    @Test
    fun aClosedPageWithoutSuccessFailsWithAStatus() {
        val failures = mutableListOf<JSONObject>()
        val callback = object : Callback<JSONObject> {
            override fun onSuccess(data: JSONObject) = throw AssertionError("no success expected")
            override fun onFailure(error: String) { failures += JSONObject(error) }
        }
        val dialog = Dialog(Robolectric.buildActivity(Activity::class.java).setup().get()).apply { show() }
        val bridge = PaymentJsBridge(dialog, null, callback)
        // Three closings: a payload without a status counts as failed and keeps its other fields,
        // a given non-success status such as pending is passed through, and null still yields a
        // failure carrying a message; each one goes to onFailure, and the dialog ends up
        // dismissed.
        bridge.closePaymentPage("""{"orderId":"order_1"}""")
        bridge.closePaymentPage("""{"status":"pending"}""")
        bridge.closePaymentPage(null)
        assertEquals(listOf("failed", "pending", "failed"), failures.map { it.getString("status") })
        assertEquals("order_1", failures[0].getString("orderId"))
        assertEquals(true, failures[2].has("message"))
        assertEquals(false, dialog.isShowing)
    }
}
