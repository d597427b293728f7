/*
 * Drives VelraVioModule, which JS reaches as onepay, end to end against GatewayStub, a local HTTP
 * server that stores orders and serves a payment page. setUp points the SDK at the stub through
 * the onepay.baseUrl system property before the host and module are created, marks the device as
 * online and initializes with the stub's keys. tearDown clears OnePay and stops the server, so no
 * test inherits an initialized SDK. Most calls go through call, which runs the main looper until
 * the promise settles. Payment tests open the page dialog, then play the page's part through its
 * JS bridge.
 */
package com.velravio

import android.app.Dialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import app.jsbridge.PaymentJsBridge
import app.payment2.PaymentDialog
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.garsavel.ReactHost
import com.garsavel.RecordingPromise
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velsatec.onepay.OnePay
import com.velsatec.onepay.R
import onepay.gateway.GatewayStub
import onepay.webview.PaymentWebChromeClient
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class OnePayModuleTest {
    /**
     * These keys must match the ones passed to initialize; any others make the stub answer 401.
     */
    private val gateway = GatewayStub("key-1", "secret-1")
    private lateinit var host: ReactHost
    private lateinit var onepay: VelraVioModule

    @Before
    fun setUp() {
        System.setProperty("onepay.baseUrl", gateway.baseUrl)
        host = ReactHost()
        onepay = host.module("onepay")
        // The device is online.
        val online = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
        // The capability is set on the active network only; processPaymentOfflineRejects clears it
        // to go offline.
        shadowOf(connectivity()).setNetworkCapabilities(connectivity().activeNetwork, online)
        // The environment is given in lower case here and in upper case in other tests; both are
        // accepted.
        assertTrue(call { onepay.initialize("key-1", "secret-1", "test", it) }.isResolved)
    }

    @After
    fun tearDown() {
        OnePay.clear()
        gateway.close()
    }

    private fun connectivity() = host.activity.getSystemService(ConnectivityManager::class.java)

    /**
     * Runs the main looper for up to 10 seconds, failing with timed out if the promise never
     * settles.
     */
    private fun call(block: (RecordingPromise) -> Unit) = host.settle(RecordingPromise().also(block))

    private fun order(email: String = "asha@example.com") =
        JavaOnlyMap.of("amount", 250.0, "name", "Asha", "phone", "9876543210", "email", email)

    /**
     * JUnit builds a new test instance, and so a new stub, for each test, and the stub numbers its
     * orders from 1, so the first order in a test is order_1.
     */
    private fun createdOrderId() = (call { onepay.createOrder(order(), it) }.resolved as ReadableMap).getString("id")!!

    /** Starts processPayment and returns the payment dialog with its page's WebView. */
    private fun openPaymentPage(id: String, promise: RecordingPromise): Pair<PaymentDialog, WebView> {
        onepay.processPayment(id, promise)
        // Waits for either outcome, so a rejection shows up as a message in the next assert
        // instead of as a timeout.
        host.waitUntil { ShadowDialog.getLatestDialog() is PaymentDialog || promise.settled }
        assertNull(promise.message)
        val dialog = ShadowDialog.getLatestDialog() as PaymentDialog
        return dialog to webViewOf(dialog)
    }

    /**
     * The page's WebView is the first child of frameContainer in the dialog's layout.
     */
    private fun webViewOf(dialog: Dialog) = dialog.findViewById<FrameLayout>(R.id.frameContainer).getChildAt(0) as WebView

    /**
     * The bridge is registered under OnePaySdkView, the name on which the stub's page script calls
     * closePaymentPage.
     */
    private fun bridgeOf(webView: WebView) = shadowOf(webView).getJavascriptInterface("OnePaySdkView") as PaymentJsBridge

    /** What the page's Pay or Cancel button asks of the gateway before it closes the page. */
    private fun completeOnGateway(id: String, status: String): String {
        // Does over plain HTTP what the page's finish function does with fetch; the stub records
        // the status and returns the JSON that the page would hand to closePaymentPage.
        val conn = URL("${gateway.baseUrl}/pay/complete?id=$id&status=$status").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        return conn.inputStream.bufferedReader().readText()
    }

    /**
     * A main-frame GET with a user gesture, which is all that the clients'
     * shouldOverrideUrlLoading reads here.
     */
    private fun link(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun initializeRejectsBlankValuesUnknownEnvironmentAndNoActivity() {
        // A blank key fails with INIT_ERROR, an unknown environment is named in the message, and
        // with no current activity initialize fails even when all its values are valid.
        assertEquals("INIT_ERROR", call { onepay.initialize(" ", "secret-1", "TEST", it) }.code)
        val unknown = call { onepay.initialize("key-1", "secret-1", "STAGING", it) }
        assertEquals("Invalid environment: STAGING", unknown.message)
        host.context.onHostDestroy()
        assertEquals("Current activity is null", call { onepay.initialize("key-1", "secret-1", "LIVE", it) }.message)
    }

    @Test
    fun createOrderResolvesTheStoredOrder() {
        val created = call { onepay.createOrder(order(), it) }.resolved as ReadableMap
        assertEquals("order_1", created.getString("id"))
        assertEquals("Asha", created.getString("name"))
        assertEquals("9876543210", created.getString("phone"))
        assertEquals("asha@example.com", created.getString("email"))
        // The amount, sent as a double, is read back as the string 250.0.
        assertEquals("250.0", created.getString("amount"))
    }

    @Test
    fun createOrderRejectsAnInvalidRequestBeforeAnyCall() {
        val promise = RecordingPromise()
        onepay.createOrder(order(email = "not-an-email"), promise)
        assertEquals("ORDER_FAILED", promise.code)
        // Validation runs before any request, so the stub never sees this order and the next one
        // is still order_1.
        assertEquals("Failed to create order: Invalid email address.", promise.message)
        assertEquals("order_1", createdOrderId())
    }

    @Test
    fun createOrderWithWrongKeysRejectsWithTheGatewaysMessage() {
        createdOrderId()
        // After clear, initialize takes the wrong secret without complaint; the rejection comes
        // from the stub's 401 on createOrder, behind the module's Failed to create order prefix.
        call { onepay.clear(it) }
        call { onepay.initialize("key-1", "wrong", "TEST", it) }
        val rejected = call { onepay.createOrder(order(), it) }
        assertEquals("Failed to create order: Invalid API key or secret key", rejected.message)
    }

    @Test
    fun processPaymentShowsThePageAndResolvesWhenItClosesWithSuccess() {
        val id = createdOrderId()
        val promise = RecordingPromise()
        val (dialog, webView) = openPaymentPage(id, promise)
        assertTrue(dialog.isShowing)
        // The page URL and the user agent both come from the stub's process answer, its script and
        // engine fields.
        assertEquals("${gateway.baseUrl}/pay?id=$id", shadowOf(webView).lastLoadedUrl)
        assertEquals(gateway.engine, webView.settings.userAgentString)
        val config = JSONObject(bridgeOf(webView).getConfig())
        assertEquals("com.telrevik.app", config.getString("package_name"))
        assertEquals("android", config.getString("platform"))
        // getConfig describes the host to the page: the app's package name, the platform android
        // and androidVersion 35.
        assertEquals(35, config.getInt("androidVersion"))

        // Success shows on both sides: closePaymentPage with status success resolves the promise
        // with that JSON as a map, and the stub's stored order turns SUCCESS, which
        // getTransactionDetails then reports.
        bridgeOf(webView).closePaymentPage(completeOnGateway(id, "success"))
        host.settle(promise)
        assertEquals("success", (promise.resolved as ReadableMap).getString("status"))
        assertFalse(dialog.isShowing)
        val details = call { onepay.getTransactionDetails(id, it) }.resolved as ReadableMap
        assertEquals("SUCCESS", details.getString("paymentStatus"))
        assertEquals(id, details.getString("orderId"))
        // The amount stored as 250.0 reads back as the int 250.
        assertEquals(250, details.getInt("amount"))
    }

    @Test
    fun aClosedPageWithAnotherStatusRejects() {
        val id = createdOrderId()
        val promise = RecordingPromise()
        val (_, webView) = openPaymentPage(id, promise)
        bridgeOf(webView).closePaymentPage(completeOnGateway(id, "failed"))
        // A failed status rejects synchronously with PAYMENT_FAILED, and the message holds the
        // page's JSON after the Payment failed prefix.
        assertEquals("PAYMENT_FAILED", promise.code)
        assertEquals("failed", JSONObject(promise.message!!.removePrefix("Payment failed: ")).getString("status"))
        assertEquals("FAILED", (call { onepay.getTransactionDetails(id, it) }.resolved as ReadableMap).getString("paymentStatus"))
    }

    @Test
    fun anAppLinkLeavesThePageWhichReloadsWithRedirectOnResume() {
        val (dialog, webView) = openPaymentPage(createdOrderId(), RecordingPromise())
        // A upi: link is taken out of the WebView (the call returns true) and sent to an
        // ACTION_VIEW activity; PaymentDialog.loadPending is set, so the page reloads once the app
        // resumes.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, link("upi://pay?pa=shop@upi&am=250")))
        assertEquals(Intent.ACTION_VIEW, shadowOf(host.activity).nextStartedActivity.action)
        assertTrue(PaymentDialog.loadPending)
        val client = shadowOf(webView).webViewClient
        // The gateway's own pages stay in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, link("${gateway.baseUrl}/pay?id=x")))
        // An intent: URL is started as an activity whose data carries the upi scheme.
        client.shouldOverrideUrlLoading(webView, link("intent://pay?pa=shop@upi"))
        assertEquals("upi", shadowOf(host.activity).nextStartedActivity.data!!.scheme)
        // Resuming the activity reloads the last URL with &redirect=true appended and clears
        // loadPending; the WebView is looked up in the dialog again before its URL is checked.
        host.controller.pause().resume()
        assertEquals(shadowOf(webView).lastLoadedUrl + "&redirect=true", shadowOf(webViewOf(dialog)).lastLoadedUrl)
        assertFalse(PaymentDialog.loadPending)
    }

    @Test
    fun aPopupOpensInABottomSheetAndTheBackKeyDismissesThePage() {
        val (dialog, webView) = openPaymentPage(createdOrderId(), RecordingPromise())
        val chrome = shadowOf(webView).webChromeClient as PaymentWebChromeClient
        // onCreateWindow gets its new WebView through the WebViewTransport in the message's obj;
        // the chrome client shows it in a bottom sheet.
        fun openPopup() = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = webView.WebViewTransport() }
            .also { chrome.onCreateWindow(webView, false, true, it) }
        openPopup()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        // closeTabsIfOpen, which the page can call, dismisses that sheet.
        bridgeOf(webView).closeTabsIfOpen()
        assertFalse(sheet.isShowing)
        // An app link in a popup closes its sheet and leaves for an external app.
        val popup = (openPopup().obj as WebView.WebViewTransport).webView
        // From a popup, an app link dismisses chrome.dialog and starts an ACTION_CHOOSER instead
        // of the plain ACTION_VIEW that the main page uses, and it also sets loadPending.
        assertTrue(shadowOf(popup).webViewClient.shouldOverrideUrlLoading(popup, link("upi://pay?pa=shop@upi")))
        assertFalse(chrome.dialog!!.isShowing)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(host.activity).nextStartedActivity.action)
        assertTrue(PaymentDialog.loadPending)
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aSuccessfulProcessAnswerWithoutDataRejects() {
        // A server of its own, on a free port, answers process with success true but without a
        // data field.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/api/payment/process") { ex ->
                val body = "{\"success\":true,\"message\":\"ok\"}".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        // Points the SDK at this server; the finally block stops it even when the assert fails.
        System.setProperty("onepay.baseUrl", "http://127.0.0.1:${server.address.port}")
        try {
            assertEquals("PAYMENT_FAILED", call { onepay.processPayment("order_1", it) }.code)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun processPaymentOfflineRejects() {
        val id = createdOrderId()
        // Null capabilities for the active network count as offline, and the rejection message
        // says so.
        shadowOf(connectivity()).setNetworkCapabilities(connectivity().activeNetwork, null)
        assertEquals("Payment failed: No internet connection.", call { onepay.processPayment(id, it) }.message)
    }

    @Test
    fun unknownTransactionRejects() {
        // The stub answers 404 for an id it never created.
        assertEquals("TRANSACTION_FAILED", call { onepay.getTransactionDetails("order_404", it) }.code)
    }

    @Test
    fun clearAndActivityDestroyLeaveTheSdkUninitialized() {
        call { onepay.clear(it) }
        assertEquals("ORDER_FAILED", call { onepay.createOrder(order(), it) }.code)
        call { onepay.initialize("key-1", "secret-1", "TEST", it) }
        // Destroying the activity resets the SDK as clear does, so the call rejects with the
        // not-initialized message instead of a gateway error.
        host.controller.pause().stop().destroy()
        val rejected = call { onepay.getTransactionDetails("order_1", it) }
        assertEquals("OnePay SDK is not initialized. Call OnePay.initialize() first.", rejected.message)
    }
}
