/*
 * Either a success with transaction ID or a failure with code.
 */
package com.velsatec.onepay.models

sealed class PaymentResult {
    data class Success(val transactionId: String, val message: String) : PaymentResult()
    data class Failure(val errorCode: Int, val errorMessage: String) : PaymentResult()
}
