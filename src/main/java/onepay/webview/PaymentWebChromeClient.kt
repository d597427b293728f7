/*
 * Opens pop-up windows requested by page script in a new WebView shown inside a bottom sheet. The
 * new view gets its own chrome client, so nested pop-ups open further sheets. It also gets a
 * PaymentWebViewClient, which can dismiss this client's sheet when it hands a link to another app.
 * The dialog field holds the most recently opened sheet.
 */
package onepay.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Message
import android.view.LayoutInflater
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velsatec.onepay.R

@SuppressLint("SetJavaScriptEnabled")
class PaymentWebChromeClient(private val activity: Activity) : WebChromeClient() {
    var dialog: BottomSheetDialog? = null

    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        val newWebView = WebView(activity)
        newWebView.apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.setSupportZoom(true)
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            webChromeClient = PaymentWebChromeClient(activity)
            webViewClient = PaymentWebViewClient(this@PaymentWebChromeClient, newWebView)
        }

        // Inflate the frame layout and add the WebView to it
        val frameLayout = LayoutInflater.from(activity).inflate(R.layout.frame_container, null)
        val frameContainer = frameLayout.findViewById<FrameLayout>(R.id.frameContainer)

        frameContainer.apply {
            // Clears whatever the inflated layout already holds so the sheet shows only the new
            // WebView.
            removeAllViews()
            addView(newWebView)
        }

        // Create a bottom sheet dialog and set the frame layout as its content view
        val dialog = BottomSheetDialog(activity, R.style.BottomSheetDialogTheme).apply {
            setContentView(frameLayout)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }

        dialog.show()

        this.dialog = dialog

        // Send the new WebView to the result message
        (resultMsg.obj as WebView.WebViewTransport).webView = newWebView
        // The new WebView is set on the transport before the message is sent, which is how the
        // requesting view receives the window; returning true confirms a window was created.
        resultMsg.sendToTarget()

        return true
    }
}
