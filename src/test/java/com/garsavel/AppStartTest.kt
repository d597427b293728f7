/*
 * Starts the app through ReactHost and checks, in one pass, that the activity runs under
 * MainApplication, that a dialog (the splash) is showing, that the navigation bar is black, and
 * that both the onepay and UpiPayment modules resolve from the package list.
 */
package com.garsavel

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appStartsWithSplashBlackBarAndBothModules() {
        val host = ReactHost()
        assertTrue(host.activity.application is MainApplication)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(Color.BLACK, host.activity.window.navigationBarColor)
        assertEquals("onepay", host.module<com.velravio.VelraVioModule>("onepay").name)
        assertEquals("UpiPayment", host.module<com.pelvaro.UpiPaymentModule>("UpiPayment").name)
    }
}
