/*
 * Holds a created order, mapped by Gson from JSON keys id, amount, name, phone and email.
 */
package com.velsatec.onepay.models

import com.google.gson.annotations.SerializedName

data class CreateOrderData(
    @SerializedName("id") val id: String,
    @SerializedName("amount") val amount: String,
    @SerializedName("name") val name: String,
    @SerializedName("phone") val phone: String,
    @SerializedName("email") val email: String
)
