/*
 * An extension that sets up a payment WebView and returns the chrome client it installed so
 * callers can pass it on, for example to a JavaScript bridge.
 */
package app.payment2

import android.webkit.WebSettings
import android.webkit.WebView
import onepay.webview.ErrorHandlingWebViewClient
import onepay.webview.PaymentWebChromeClient

fun WebView.configure(agent: String, activity: android.app.Activity): PaymentWebChromeClient {
    val webChromeClient = PaymentWebChromeClient(activity)
    this.webChromeClient = webChromeClient
    webViewClient = ErrorHandlingWebViewClient()

    settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        javaScriptCanOpenWindowsAutomatically = true
        // HTTP content inside an HTTPS page is blocked, while JavaScript, DOM storage and pop-up
        // windows are allowed.
        mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        userAgentString = agent
        setSupportMultipleWindows(true)
    }

  return  webChromeClient
}
