package com.garsavel

import android.content.Context
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.soloader.ExternalSoMapping
import com.facebook.soloader.SoLoader
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** React Native's native maps live in libreactnativejni, which a JVM can't load: Java maps stand in. */
@Implements(Arguments::class)
class ShadowArguments {
    companion object {
        @JvmStatic @Implementation fun createMap(): WritableMap = JavaOnlyMap()
        @JvmStatic @Implementation fun createArray(): WritableArray = JavaOnlyArray()
    }
}

/**
 * SoLoader unpacks native libraries from the APK, which Robolectric has none of; the JS engine's
 * libraries are native too, so the JS runtime never starts here.
 */
@Implements(SoLoader::class)
class ShadowSoLoader {
    companion object {
        @JvmStatic @Implementation fun init(context: Context, mapping: ExternalSoMapping?) {}
        @JvmStatic @Implementation fun init(context: Context, nativeExopackage: Boolean) {}
        @JvmStatic @Implementation fun loadLibrary(shortName: String): Boolean = false
    }
}
