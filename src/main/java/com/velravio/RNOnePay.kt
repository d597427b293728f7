/*
 * Forwards activity resume and destroy events to the OnePay SDK.
 */
package com.velravio

import com.velsatec.onepay.OnePay

object RNOnePay {

    fun onResume(){
        OnePay.onActivityResume()
    }

    fun onDestroy(){
        OnePay.clear()
    }
}
