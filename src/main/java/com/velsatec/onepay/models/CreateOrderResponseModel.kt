/*
 * Create-order reply: success flag, message, and optional order data that defaults to null.
 */
package com.velsatec.onepay.models

import com.google.gson.annotations.SerializedName

data class CreateOrderResponseModel(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: CreateOrderData? = null // Data is optional
)
