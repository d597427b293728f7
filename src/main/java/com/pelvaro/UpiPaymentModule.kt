package com.pelvaro

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.android.material.bottomsheet.BottomSheetDialog

class UpiPaymentModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext),
    PaymentModeAdapter.OnItemClick, ActivityEventListener {
    private val MODULE_NAME = "UpiPayment"
    /**
     * This is kept in a field so that onItemClick can dismiss the sheet that is open.
     */
    private var bottomSheet: BottomSheetDialog? = null
    private val UPI_PAYMENT_REQUEST_CODE = 1001
    /**
     * Only one pending promise is held, and a new call replaces it. The cancel listener,
     * processPayment and onActivityResult each settle whichever promise is stored at that moment.
     */
    private var promise: Promise? = null
    private var paymentUri: Uri? = null
    private var options: ReadableMap? = null
    /**
     * The adapter is created once, on first use, and the same adapter is reused for every sheet.
     */
    private val paymentModeAdapter by lazy {
        PaymentModeAdapter(this)
    }

    init {
        reactContext.addActivityEventListener(this)
    }

    override fun getName(): String {
        return MODULE_NAME
    }

    @ReactMethod
    fun initWithParams(params: ReadableMap, options: ReadableMap?, promise: Promise) {
        this.promise = promise
        this.options = options
        val upiUri = Uri.Builder()
            .scheme("upi")
            .authority("pay")
            .appendQueryParameter("pa", getValueFromReadableMap(params, "receiverUpi"))
            .appendQueryParameter("mc", getValueFromReadableMap(params, "merchantCode"))
            .appendQueryParameter("pn", getValueFromReadableMap(params, "pn"))
            .appendQueryParameter("tn", getValueFromReadableMap(params, "note"))
            .appendQueryParameter("tr", getValueFromReadableMap(params, "txnRef"))
            .appendQueryParameter("am", "${params.getDouble("amount")}")
            .appendQueryParameter("cu", getValueFromReadableMap(params, "currency"))
            .build()
        paymentUri = upiUri
        // The bottom sheet is a dialog, so it is built on the activity's UI thread. With no
        // current activity, no sheet is shown.
        currentActivity?.runOnUiThread { showPaymentApps() }
    }

    @ReactMethod
    fun payWithUri(uri: String?, options: ReadableMap?, promise: Promise) {
        // The URI is parsed only after this check. A rejected call leaves the stored promise and
        // options from the previous call unchanged.
        if (!isValidUpiUri(uri)) {
            promise.reject("401", "Invalid payment uri $uri")
            return
        }
        this.promise = promise
        this.options = options
        paymentUri = Uri.parse(uri)
        currentActivity?.runOnUiThread { showPaymentApps() }
    }

    private fun getValueFromReadableMap(readableMap: ReadableMap, key: String): String {
        // When the key is absent, the value becomes an empty string, and the query still carries
        // the parameter with that empty value.
        return if (readableMap.hasKey(key)) "${readableMap.getString(key)}" else ""
    }

    @ReactMethod
    fun isAppInstalled(packageName: String?, promise: Promise) {
        // A null or empty name rejects before the package manager is asked.
        if (packageName.isNullOrEmpty()) {
            promise.reject("404", "No App installed")
            return
        }
        val packageManager = reactApplicationContext.packageManager
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not found. This
            // method resolves only with true and rejects in every other case.
            packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            promise.reject("Not installed", "app not found")
            return
        }
        promise.resolve(true)
    }

    @ReactMethod
    fun fetchUpiApps(options: ReadableMap?, promise: Promise) {
        // These options are stored, so the blockedApps in them also filter any sheet shown later
        // until another call replaces them.
        this.options = options
        val activity = reactApplicationContext.currentActivity
        if (activity == null) {
            promise.reject("Activity Instance error", "Activity is null")
            return
        }
        val upiApps = getUpiApps(activity)
        val appList = Arguments.createArray()
        for (upiApp in upiApps) {
            val appMap = Arguments.createMap()
            appMap.putString("packageName", upiApp.packageName)
            appMap.putString("appName", upiApp.appName)
            appList.pushMap(appMap)
        }
        promise.resolve(appList)
    }


    /**
     * Each call builds a new dialog. A user cancel, by back press or by a touch outside, rejects
     * the stored promise through the cancel listener.
     */
    private fun showPaymentApps() {
        val activity = reactApplicationContext.currentActivity
        activity ?: return
        val upiApps = getUpiApps(activity)
        bottomSheet = BottomSheetDialog(activity)
        bottomSheet?.setContentView(R.layout.payment_modes)
        bottomSheet?.setOnCancelListener {
            promise?.reject("canceled", "Payment Canceled By User")
        }
        // Each flag is applied only when its key is present. Otherwise the dialog keeps its own
        // default behaviour.
        if (this.options?.hasKey("cancelable") == true) {
            bottomSheet?.setCancelable(options?.getBoolean("cancelable") ?: false)
        }
        if (this.options?.hasKey("cancelOnTouchOutside") == true) {
            bottomSheet?.setCanceledOnTouchOutside(options?.getBoolean("cancelOnTouchOutside") ?: false)
        }
        val rvPaymentModesList = bottomSheet?.findViewById<RecyclerView>(R.id.rvPaymentModesList)
        val tvNoAppAvailable = bottomSheet?.findViewById<TextView>(R.id.tvNoAppAvailable)
        // The adapter is attached before the emptiness check. With no apps, only the "no app
        // available" text is visible.
        rvPaymentModesList?.adapter = paymentModeAdapter
        if (upiApps.isEmpty()) {
            tvNoAppAvailable?.visibility = View.VISIBLE
            rvPaymentModesList?.visibility = View.GONE
        } else {
            tvNoAppAvailable?.visibility = View.GONE
            rvPaymentModesList?.visibility = View.VISIBLE
            paymentModeAdapter.setList(upiApps)
        }
        bottomSheet?.show()
    }

    private fun getUpiApps(context: Activity): ArrayList<PaymentModeModal> {
        val pkgAppsList = ArrayList<PaymentModeModal>()
        val upiUri = Uri.Builder()
            .scheme("upi")
            .authority("pay")
            .build()
        val upiIntent = Intent(Intent.ACTION_VIEW)
        upiIntent.data = upiUri
        val blackListedApps = getBlackListedApps()
        // API 33 and later need the ResolveInfoFlags overload. Note that the two branches pass
        // different flags: 0 for the newer overload and MATCH_DEFAULT_ONLY for older versions.
        val resolveInfoList: List<ResolveInfo> =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.packageManager.queryIntentActivities(
                    upiIntent,
                    PackageManager.ResolveInfoFlags.of(0L)
                )
                else context.packageManager.queryIntentActivities(upiIntent, PackageManager.MATCH_DEFAULT_ONLY)
        for (resInfo in resolveInfoList) {
            // Each entry has its own try, so a failed icon or label lookup drops only that app
            // from the list.
            try {
                val activityInfo = resInfo.activityInfo
                val icon = context.packageManager.getApplicationIcon(activityInfo.packageName)
                val label = context.packageManager.getApplicationLabel(
                    context.packageManager.getApplicationInfo(
                        activityInfo.packageName,
                        PackageManager.GET_META_DATA
                    )
                )
                val modal = PaymentModeModal().apply {
                    this.icon = icon
                    this.appName = label.toString()
                    this.packageName = activityInfo.packageName
                }
                // A blocked app is matched by its exact package name.
                if (blackListedApps.contains(modal.packageName).not()) pkgAppsList.add(modal)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return pkgAppsList
    }

    override fun onItemClick(packageName: String) {
        val option = Arguments.createMap()
        option.putString("packageName", packageName)
        option.putString("paymentUri", paymentUri.toString())
        sendEvent("UpiAppSelected", option)
        // dismiss does not fire the cancel listener, so choosing an app does not reject the
        // promise.
        if (bottomSheet?.isShowing == true) bottomSheet?.dismiss()
        processPayment(packageName)
    }

    private fun processPayment(selectedApp: String) {
        // A null paymentUri turns into the text "null" here, so only a blank string leads to this
        // reject.
        if (paymentUri.toString().trim().isEmpty()) {
            promise?.reject("401", "Invalid Payment uri")
            return
        }
        val upiPayIntent = Intent(Intent.ACTION_VIEW)
        upiPayIntent.data = paymentUri
        upiPayIntent.setPackage(selectedApp) // To open specific app that we select
        try {
            reactApplicationContext.startActivityForResult(
                    upiPayIntent, UPI_PAYMENT_REQUEST_CODE,
                    null
            )
            // NOTE: the result comes back to this module's onActivityResult with UPI_PAYMENT_REQUEST_CODE
        } catch (ex: Exception) {
            // A launch failure, such as no activity in the chosen package that accepts the intent,
            // rejects with "404".
            promise?.reject("404", "App not installed")
        }
    }

    private fun sendEvent(eventName: String, params: WritableMap) {
        reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }

    private fun getBlackListedApps(): ArrayList<String> {
        val blackListedApps = ArrayList<String>()
        // Missing options or a missing blockedApps key give an empty list, so no app is filtered
        // out.
        if ((this.options?.hasKey("blockedApps") == true).not()) return blackListedApps
        val blockedAppArray = this.options?.getArray("blockedApps") ?: return blackListedApps
        for (index in 0 until blockedAppArray.size()) {
            blackListedApps.add("${blockedAppArray.getString(index)}")
        }
        return blackListedApps
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a canceled result of the payment request rejects.
        if (requestCode == UPI_PAYMENT_REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
            promise?.reject("Canceled", "User canceled ")
            return
        }
        // Any result code other than cancel resolves with the "response" extra. The value is null
        // when the app returned no data or no such extra. Results with other request codes are
        // ignored, because this listener receives every activity result.
        if (requestCode == UPI_PAYMENT_REQUEST_CODE) {
            promise?.resolve(data?.getStringExtra("response"))
        }
    }

    /**
     * This method is required by ActivityEventListener, and new intents play no part in this flow.
     */
    override fun onNewIntent(intent: Intent?) {
    }

    private fun isValidUpiUri(uri: String?): Boolean {
        // Only null or empty input is refused here. After that, the check is just whether the text
        // contains "://pay" in that exact case.
        if (uri.isNullOrEmpty()) return false
        return uri.contains("://pay", ignoreCase = false);

    }
}
