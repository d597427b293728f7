package com.pelvaro

import android.graphics.drawable.Drawable

/**
 * One installed UPI app as the payment sheet lists it.
 */
class PaymentModeModal {
    var icon: Drawable? = null
    var appName: String = ""
    var packageName: String = ""
}
