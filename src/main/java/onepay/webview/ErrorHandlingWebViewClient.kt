package onepay.webview

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import app.payment2.PaymentDialog

internal class ErrorHandlingWebViewClient : WebViewClient() {

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Handle generic error for the main frame
        if (request?.isForMainFrame == true) {
            view?.loadUrl("about:blank")
            Toast.makeText(view?.context, "Unable to load webpage ${error?.description}", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        // Handle HTTP errors
        if (request?.isForMainFrame == true) {
            view?.loadUrl("about:blank")
            Toast.makeText(view?.context, "Server error occurred. Try again later.", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // Handle SSL errors
        handler?.cancel()
        Toast.makeText(view?.context, "SSL error. Connection not secure.", Toast.LENGTH_SHORT).show()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val urlString = request?.url.toString()

        // URLs URLUtil accepts keep the default handling; only the rest go to another app.
        if (URLUtil.isValidUrl(urlString))
            return super.shouldOverrideUrlLoading(view, request)

        try {
            PaymentDialog.loadPending = true

            var uri = Uri.parse(urlString)

            if (uri.scheme == "intent") {
                val currentFormat = uri.toString()
                val desiredFormat = currentFormat.replace("intent://", "upi://")
                uri = Uri.parse(desiredFormat)
            }

            val intent = Intent(Intent.ACTION_VIEW, uri)

            view?.let {
                it.context?.startActivity(intent)
            }
        } catch (e: Exception) {
            PaymentDialog.loadPending = false

            e.printStackTrace()
            Toast.makeText(view?.context, "App not installed!", Toast.LENGTH_SHORT).show()
        }

        // True is returned even when the launch fails, so the WebView never tries to load the
        // non-web URL itself.
        return true
    }
}
