/*
 * Holds one transaction's details as read by Gson; each serialized key matches its property name,
 * and amount is typed as a whole number.
 */
package com.velsatec.onepay.models

import com.google.gson.annotations.SerializedName

data class TransactionDetailsData(
    @SerializedName("id") val id: String,
    @SerializedName("orderId") val orderId: String,
    @SerializedName("paymentStatus") val paymentStatus: String,
    @SerializedName("customerPhone") val customerPhone: String,
    @SerializedName("customerName") val customerName: String,
    @SerializedName("customerEmail") val customerEmail: String,
    @SerializedName("createdAt") val createdAt: String,
    @SerializedName("amount") val amount: Int
)
