/*
 * Keeps links starting with http inside the pop-up WebView and hands every other URL to an
 * external app through a chooser. Both overloads route to the string version. Before the launch,
 * it dismisses the owning chrome client's bottom sheet and sets PaymentDialog.loadPending. A
 * failed launch clears that flag and shows a toast.
 */
package onepay.webview

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import app.payment2.PaymentDialog

internal class PaymentWebViewClient(
    private val chromeClient: PaymentWebChromeClient,
    private val webView: WebView,
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return shouldOverrideUrlLoading(view, request?.url?.toString())
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Null URLs also stay in the WebView, and the https check never decides anything because
        // the http prefix already matches it.
        if (url == null || url.startsWith("http") || url.startsWith("https"))
            return false

        // Non-web links are handed over to an external app
        try {
            chromeClient.dialog?.dismiss()

            PaymentDialog.loadPending = true

            val newIntent = Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(url)), "Open with")
            webView.context.startActivity(newIntent)
        } catch (e: Exception) {
            PaymentDialog.loadPending = false

            Toast.makeText(webView.context, "No apps found to handle the intent", Toast.LENGTH_SHORT).show()
        }

        return true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
    }
}
