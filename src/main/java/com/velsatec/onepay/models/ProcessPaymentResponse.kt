/*
 * Process-payment reply: success flag plus the script and engine payload.
 */
package com.velsatec.onepay.models

import com.google.gson.annotations.SerializedName

data class ProcessPaymentResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: ProcessPaymentData
)
