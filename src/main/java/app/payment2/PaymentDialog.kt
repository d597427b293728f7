/*
 * A full-screen dialog that shows a payment web page in a WebView and dismisses itself when Back
 * is released. onCreate inflates the frame container, sets up the window, then calls loadPage(""),
 * which builds a configured WebView with baseUrl, agent and callback. Each WebView gets a
 * PaymentJsBridge under the JavaScript name "OnePaySdkView", holding this dialog, the chrome
 * client from configure and the callback. The shared loadPending flag is cleared after every page
 * load.
 */
package app.payment2

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout
import app.jsbridge.PaymentJsBridge
import app.viewbinding.FrameContainerBinding
import com.velsatec.onepay.R
import com.velsatec.onepay.interfaces.Callback
import org.json.JSONObject

class PaymentDialog(
    private val activity: Activity,
    private val baseUrl : String,
    private val agent: String,
    private val callback: Callback<JSONObject>?
) : Dialog(activity) {
    /**
     * Assigned in onCreate, so calling loadPage before the dialog is created throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FrameContainerBinding


    companion object {

        @JvmField
        var loadPending = false

        fun applyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
            // System gesture insets exist only from API 29, so on older versions the view's
            // padding is left as it was; the insets are always returned unconsumed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                view.setPadding(
                    insets.systemGestureInsets.left,
                    insets.systemGestureInsets.top,
                    insets.systemGestureInsets.right,
                    insets.systemGestureInsets.bottom
                )
            }
            return insets
        }

        /**
         * Returns true only on the Back key's ACTION_UP event, which consumes it and dismisses
         * once per press; the ACTION_DOWN event returns false.
         */
        fun handleBackKey(dialog: PaymentDialog, dialogInterface: DialogInterface, keyCode: Int, event: KeyEvent) =
            (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP).also {
                if (it) dialog.dismiss()
            }
    }

    /**
     * Each call builds a new WebView and replaces the container's contents. suffix is appended to
     * baseUrl with no separator, so "" loads baseUrl itself.
     */
    fun loadPage(suffix: String) {
        val webView = WebView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // configure installs the web and chrome clients and the settings, and its chrome
            // client is handed on to the bridge.
            val webChromeClient = this.configure(agent, activity)
            addJavascriptInterface(PaymentJsBridge(this@PaymentDialog, webChromeClient, callback), "OnePaySdkView")
        }
        // Drops any earlier WebView so the container only ever holds the newest page.
        binding.container.removeAllViews()
        binding.container.addView(webView)
        webView.loadUrl("$baseUrl$suffix")
        loadPending = false
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // With a null root, the layout's own root layout params are not applied; the window size
        // is set in setupWindow instead.
        val view = LayoutInflater.from(context).inflate(R.layout.frame_container, null, false)
            ?: throw NullPointerException("rootView")
        val layout = view as FrameLayout
        // The inflated FrameLayout serves as both the binding root and its container.
        binding = FrameContainerBinding(layout, layout)
        setContentView(binding.root)
        setupWindow()
        loadPage("")

    }

    private fun setupWindow() {
        window?.apply {
            setLayout(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            setGravity(Gravity.CENTER)
            setBackgroundDrawableResource(android.R.color.transparent)
            setWindowAnimations(R.style.DialogSlideAnimation)
            // The window is kept inside screen bounds and laid out within the decor insets.
            clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR)

            // On API 29 and later, the decor view is padded by the gesture insets so content stays
            // clear of system gesture areas.
            decorView.setOnApplyWindowInsetsListener { v, insets ->
                applyWindowInsets(v, insets)
            }

        }

        // Cancelable lets Back cancel the dialog; the key listener below dismisses it on key
        // release first.
        setCancelable(true)
        setOnKeyListener { dialogInterface, keyCode, event ->
            handleBackKey(
                this, dialogInterface, keyCode, event
            )
        }
    }
}
