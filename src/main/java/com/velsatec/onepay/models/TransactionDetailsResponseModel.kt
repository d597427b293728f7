/*
 * Wraps a transaction-details reply with a success flag and message; data is nullable, so callers
 * must check for null.
 */
package com.velsatec.onepay.models

import com.google.gson.annotations.SerializedName

data class TransactionDetailsResponseModel(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: TransactionDetailsData?
)
