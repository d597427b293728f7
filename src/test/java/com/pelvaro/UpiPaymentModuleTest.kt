package com.pelvaro

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.garsavel.ReactHost
import com.garsavel.RecordingPromise
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UpiPaymentModuleTest {
    private lateinit var host: ReactHost
    private lateinit var upi: UpiPaymentModule

    private val params = JavaOnlyMap.of(
        "receiverUpi", "shop@upi", "merchantCode", "5411", "pn", "Corner Shop", "note", "Order 7",
        "txnRef", "T7", "amount", 250.0, "currency", "INR"
    )

    @Before
    fun setUp() {
        host = ReactHost()
        // Looked up by the name JS uses, among the packages that MainApplication's React Native
        // host returns.
        upi = host.module("UpiPayment")
    }

    /** The device's part: an installed app that answers VIEW upi://pay. */
    private fun installUpiApp(packageName: String, label: String, color: Int) {
        val pm = shadowOf(host.activity.packageManager)
        val app = ApplicationInfo().apply {
            this.packageName = packageName
            nonLocalizedLabel = label
        }
        pm.installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = app
        })
        pm.setApplicationIcon(packageName, ColorDrawable(color))
        // The sheet lists only packages that resolve this intent, so an installed package without
        // this ResolveInfo stays off it; the ApplicationInfo supplies the label that the row
        // shows.
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                this.packageName = packageName
                name = "$packageName.PayActivity"
                applicationInfo = app
            }
        })
    }

    /**
     * Taken as the most recently shown dialog, so each test reads the sheet that its last call
     * opened.
     */
    private fun sheet() = ShadowDialog.getLatestDialog() as BottomSheetDialog

    private fun rows(sheet: BottomSheetDialog): RecyclerView {
        val list = sheet.findViewById<RecyclerView>(R.id.rvPaymentModesList)!!
        // RecyclerView only creates row views during layout, so the list is measured at a width of
        // 1080 pixels and laid out first; without this step childCount stays 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        list.layout(0, 0, 1080, list.measuredHeight)
        return list
    }

    @Test
    fun initWithParamsListsInstalledUpiAppsLeavingOutBlockedOnes() {
        installUpiApp("com.alpha.pay", "Alpha Pay", Color.BLUE)
        installUpiApp("com.blocked.pay", "Blocked Pay", Color.RED)
        // Two apps are installed and one is blocked by package name, so one row should remain;
        // both cancel flags are off, so neither back nor an outside touch should close the sheet.
        val options = JavaOnlyMap.of(
            "blockedApps", JavaOnlyArray.of("com.blocked.pay"), "cancelable", false, "cancelOnTouchOutside", false
        )
        upi.initWithParams(params, options, RecordingPromise())
        val sheet = sheet()
        assertTrue(sheet.isShowing)
        assertFalse(shadowOf(sheet).isCancelable)
        assertFalse(shadowOf(sheet).isCancelableOnTouchOutside)
        val list = rows(sheet)
        assertEquals(1, list.childCount)
        assertEquals("Alpha Pay", list.getChildAt(0).findViewById<TextView>(R.id.tvName).text)
        val icon = list.getChildAt(0).findViewById<ImageView>(R.id.icon).drawable as ColorDrawable
        assertEquals(Color.BLUE, icon.color)
        // With at least one app listed, the empty-state text is hidden.
        assertEquals(View.GONE, sheet.findViewById<TextView>(R.id.tvNoAppAvailable)!!.visibility)
    }

    @Test
    fun withNoUpiAppTheNoAppsTextShowsAndCancellingRejects() {
        val promise = RecordingPromise()
        upi.initWithParams(params, null, promise)
        val sheet = sheet()
        val noApps = sheet.findViewById<TextView>(R.id.tvNoAppAvailable)!!
        assertEquals(View.VISIBLE, noApps.visibility)
        assertEquals("No UPI apps available", noApps.text)
        assertEquals(View.GONE, sheet.findViewById<RecyclerView>(R.id.rvPaymentModesList)!!.visibility)
        // Cancelling the sheet rejects with the lowercase code canceled, unlike the Canceled code
        // that a cancelled app result gives.
        sheet.cancel()
        assertEquals("canceled", host.settle(promise).code)
    }

    @Test
    fun payWithUriRejectsAnInvalidUriAndShowsTheSheetForAValidOne() {
        val invalid = RecordingPromise()
        upi.payWithUri("https://shop.example/pay", null, invalid)
        assertEquals("401", invalid.code)
        upi.payWithUri("upi://pay?pa=shop@upi&am=10", null, RecordingPromise())
        assertTrue(sheet().isShowing)
    }

    @Test
    fun pickingAnAppEmitsStartsItAndResolvesWithItsResponse() {
        installUpiApp("com.alpha.pay", "Alpha Pay", Color.BLUE)
        val promise = RecordingPromise()
        upi.initWithParams(params, null, promise)
        val sheet = sheet()
        // The click alone drives the hand-off: the event, the sheet's dismissal and the activity
        // start are all checked right afterwards, without waiting.
        rows(sheet).getChildAt(0).performClick()

        val (event, data) = host.events.single()
        assertEquals("UpiAppSelected", event)
        assertEquals("com.alpha.pay", (data as ReadableMap).getString("packageName"))
        val uri = Uri.parse(data.getString("paymentUri"))
        assertEquals("upi://pay", "${uri.scheme}://${uri.authority}")
        val expected = mapOf("pa" to "shop@upi", "mc" to "5411", "pn" to "Corner Shop", "tn" to "Order 7",
            "tr" to "T7", "am" to "250.0", "cu" to "INR")
        // Every query key is compared, so an extra or a missing parameter fails the test.
        assertEquals(expected, uri.queryParameterNames.associateWith { uri.getQueryParameter(it) })
        assertFalse(sheet.isShowing)

        val started = shadowOf(host.activity).nextStartedActivityForResult
        assertEquals("com.alpha.pay", started.intent.`package`)
        assertEquals(uri, started.intent.data)
        val reply = Intent().putExtra("response", "txnId=T7&Status=SUCCESS")
        // The result reaches the module only through the React context, and the request code must
        // be the one the module started the app with; the promise resolves with the response extra
        // as given, unparsed.
        host.context.onActivityResult(host.activity, started.requestCode, Activity.RESULT_OK, reply)
        assertEquals("txnId=T7&Status=SUCCESS", promise.resolved)
    }

    @Test
    fun aCancelledPaymentAppRejects() {
        installUpiApp("com.alpha.pay", "Alpha Pay", Color.BLUE)
        val promise = RecordingPromise()
        upi.payWithUri("upi://pay?pa=shop@upi&am=10", null, promise)
        rows(sheet()).getChildAt(0).performClick()
        val started = shadowOf(host.activity).nextStartedActivityForResult
        // RESULT_CANCELED with no data rejects with the code Canceled.
        host.context.onActivityResult(host.activity, started.requestCode, Activity.RESULT_CANCELED, null)
        assertEquals("Canceled", promise.code)
    }

    @Test
    fun fetchUpiAppsResolvesTheInstalledAppsAndNeedsAnActivity() {
        installUpiApp("com.alpha.pay", "Alpha Pay", Color.BLUE)
        // fetchUpiApps settles synchronously here, so resolved is read straight after the call.
        val apps = RecordingPromise().also { upi.fetchUpiApps(null, it) }.resolved as ReadableArray
        assertEquals(1, apps.size())
        assertEquals("com.alpha.pay", apps.getMap(0).getString("packageName"))
        assertEquals("Alpha Pay", apps.getMap(0).getString("appName"))
        // After onHostDestroy the context has no current activity, and fetchUpiApps rejects with
        // that code.
        host.context.onHostDestroy()
        assertEquals("Activity Instance error", RecordingPromise().also { upi.fetchUpiApps(null, it) }.code)
    }

    @Test
    fun isAppInstalledResolvesTrueOrRejects() {
        installUpiApp("com.alpha.pay", "Alpha Pay", Color.BLUE)
        assertEquals(true, RecordingPromise().also { upi.isAppInstalled("com.alpha.pay", it) }.resolved)
        assertEquals("Not installed", RecordingPromise().also { upi.isAppInstalled("com.missing.pay", it) }.code)
        // An empty package name gets its own code, 404, separate from the Not installed code given
        // for a missing package.
        assertEquals("404", RecordingPromise().also { upi.isAppInstalled("", it) }.code)
    }
}
