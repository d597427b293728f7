/*
 * Stateless helpers for a payment flow: an internet check, validation of a request JSON that
 * returns a (valid, message) pair, and conversion of a JSONObject into a nested HashMap.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Patterns
import org.json.JSONObject

object PaymentUtils {

fun isNetworkAvailable(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = cm.activeNetwork
    val capabilities = cm.getNetworkCapabilities(network)

   // A missing active network or null capabilities yields false, and only the INTERNET capability
   // is checked.
   return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

}

fun validatePaymentRequest(request: JSONObject): Pair<Boolean, String> {
    val name = request.optString("customerName")
    val email = request.optString("customerEmail")
    val amount = request.optString("amount").toDoubleOrNull()
    val phone = request.optString("customerPhone")

    if (name.isNullOrEmpty()) return Pair(false, "Name is required.")
    if (email.isNullOrEmpty()) return Pair(false, "Email is required.")

    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
        return Pair(false, "Invalid email address.")
    }

    if (amount == null) return Pair(false, "Amount is required.")
    if (amount <= 0) return Pair(false, "Amount must be greater than zero.")

    if (phone.isNullOrEmpty()) return Pair(false, "Phone number is required.")
    // This needs exactly ten digits with a first digit from 6 to 9: "9876543210" passes, while
    // "+919876543210" and "5876543210" fail.
    val phoneRegex = "^[6-9]\\d{9}\$".toRegex() // Indian 10-digit mobile
    if (!phoneRegex.matches(phone)) {
        return Pair(false, "Invalid phone number. Must be a 10-digit Indian number starting with 6, 7, 8, or 9.")
    }

    return Pair(true, "Validation successful.")
}

fun jsonToMap(jsonObject: JSONObject): HashMap<String, Any?> {
    val map = hashMapOf<String, Any?>()
    val keysItr = jsonObject.keys()
    while (keysItr.hasNext()) {
        val key = keysItr.next()
        // Nested JSONObjects are converted recursively, but JSONArray values and other values are
        // stored as they are.
        var value: Any? = jsonObject.get(key)
        if (value is JSONObject) {
            value = jsonToMap(value)
        }
        map[key] = value
    }
    return map
}
}
