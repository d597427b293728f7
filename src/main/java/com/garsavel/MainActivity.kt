package com.garsavel

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.velravio.RNOnePay
import org.devio.rn.splashscreen.SplashScreen

class MainActivity : ReactActivity() {
    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    override fun getMainComponentName(): String = "telrevik"

    /**
     * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
     * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
     */
    override fun createReactActivityDelegate(): ReactActivityDelegate =
        DefaultReactActivityDelegate(
            this,
            mainComponentName,
            // If you opted-in for the New Architecture, we enable the Fabric Renderer.
            DefaultNewArchitectureEntryPoint.fabricEnabled
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        // Shown before super.onCreate so the splash covers React startup.
        SplashScreen.show(this);
        super.onCreate(savedInstanceState);
        // Styling failures are logged and never stop the activity from starting.
        try {
            window.navigationBarColor = ContextCompat.getColor(this, android.R.color.black)

            // The light navigation bar flag exists from API 26; clearing it keeps the icons light
            // on the black bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                window.decorView.apply {
                    systemUiVisibility =
                        systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        // RNOnePay gets each resume and destroy before the React activity handles it.
        RNOnePay.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        RNOnePay.onDestroy()
        super.onDestroy()
    }
}
