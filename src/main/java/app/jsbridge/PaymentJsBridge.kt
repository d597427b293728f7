/*
 * Connects a payment web page to native code. closePaymentPage routes the page's JSON result to
 * the callback, then dismisses any popup the chrome client holds and the hosting dialog. getConfig
 * gives the page the package name, SDK level and platform as JSON text.
 */
package app.jsbridge

import android.app.Dialog
import android.os.Build
import android.webkit.JavascriptInterface
import com.velsatec.onepay.interfaces.Callback
import onepay.webview.PaymentWebChromeClient
import org.json.JSONObject

class PaymentJsBridge(
    private val dialog: Dialog,
    private val chromeClient: PaymentWebChromeClient?,
    private val callback: Callback<JSONObject>?
) {

    @JavascriptInterface
    fun closePaymentPage(jsonText: String?) {
        try {
            // A null jsonText becomes the text "null", which is not a JSON object, so it ends in
            // the catch branch like malformed input.
            val obj = JSONObject(jsonText.toString())
            if (obj.has("status") && obj.getString("status") == "success") {
                callback?.onSuccess(obj)
            } else {
                // A status other than "success", such as "pending", is kept; "failed" is added
                // only when no status is present.
                obj.put("status", if (obj.has("status")) obj.get("status") else "failed")
                callback?.onFailure(obj.toString())
            }
        } catch (e: Exception) {
            val obj = JSONObject()
            obj.put("status", "failed")
            obj.put("message", e.localizedMessage)
            callback?.onFailure(obj.toString())
        }
        // Runs after both branches, so the page closes even when parsing fails.
        closeTabsIfOpen()
        dialog.dismiss()
    }

    @JavascriptInterface
    fun closeTabsIfOpen() {
        val popupDialog = chromeClient?.dialog
        if (popupDialog != null && popupDialog.isShowing) {
            popupDialog.dismiss()
        }
    }

    @JavascriptInterface
    fun getConfig(): String {
        val config = JSONObject().apply {
            put("package_name", dialog.context?.packageName)
            put("androidVersion", Build.VERSION.SDK_INT)
            put("platform", "android")
        }
        return config.toString()
    }
}
