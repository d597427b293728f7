package com.garsavel

import android.os.Looper
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests
import com.facebook.react.modules.core.DeviceEventManagerModule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Plays React Native's host part for the app's native modules: the activity, the context with
 * that activity current, the modules taken from the app's own package list, and the JS side's
 * event emitter.
 */
class ReactHost {
    init {
        // Feature flags are read from C++ in an app; React Native's own test setup keeps them in Java.
        ReactNativeFeatureFlagsForTests.setUp()
    }

    val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity = controller.get()
    val events = mutableListOf<Pair<String, Any?>>()
    val context = object : BridgeReactContext(activity.application) {
        @Suppress("UNCHECKED_CAST")
        override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
            if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter::class.java) emitter as T
            else super.getJSModule(jsInterface)
    }
    private val emitter = object : DeviceEventManagerModule.RCTDeviceEventEmitter {
        override fun emit(eventName: String, data: Any?) {
            events += eventName to data
        }
    }

    init {
        context.onHostResume(activity)
    }

    /** Runs the main looper, as the app's main thread would, until [done] holds (10 s at most). */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        if (!done()) throw AssertionError("timed out")
    }

    fun settle(promise: RecordingPromise) = promise.also { waitUntil { it.settled } }

    fun packages(): List<ReactPackage> {
        val host = (activity.application as MainApplication).reactNativeHost
        val method = ReactNativeHost::class.java.getDeclaredMethod("getPackages").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return method.invoke(host) as List<ReactPackage>
    }

    /** The module that JS would get under [name], as the package list yields it. */
    fun <T : NativeModule> module(name: String): T {
        for (p in packages()) {
            val found = if (p is BaseReactPackage) p.getModule(name, context)
            else p.createNativeModules(context).firstOrNull { it.name == name }
            @Suppress("UNCHECKED_CAST")
            if (found != null) return found as T
        }
        throw AssertionError("no module $name")
    }
}

/** A Promise that records how it was settled. */
class RecordingPromise : Promise {
    var resolved: Any? = null
    var isResolved = false
    var code: String? = null
    var message: String? = null
    val settled get() = isResolved || code != null

    override fun resolve(value: Any?) { resolved = value; isResolved = true }
    override fun reject(code: String, message: String?) { this.code = code; this.message = message }
    override fun reject(code: String, throwable: Throwable?) = reject(code, throwable?.message)
    override fun reject(code: String, message: String?, throwable: Throwable?) = reject(code, message)
    override fun reject(throwable: Throwable) = reject("ERROR", throwable.message)
    override fun reject(throwable: Throwable, userInfo: WritableMap) = reject(throwable)
    override fun reject(code: String, userInfo: WritableMap) = reject(code, null as String?)
    override fun reject(code: String, throwable: Throwable?, userInfo: WritableMap) = reject(code, throwable)
    override fun reject(code: String, message: String?, userInfo: WritableMap) = reject(code, message)
    override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) {
        this.code = code; this.message = message
    }
    @Deprecated("") override fun reject(message: String) = reject("ERROR", message)
}
