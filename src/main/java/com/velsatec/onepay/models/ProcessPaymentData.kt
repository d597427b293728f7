/*
 * Payment payload holding script and engine strings, mapped from JSON.
 */
package com.velsatec.onepay.models

import com.google.gson.annotations.SerializedName

data class ProcessPaymentData(
    @SerializedName("script") val script: String,
    @SerializedName("engine") val engine: String
)
