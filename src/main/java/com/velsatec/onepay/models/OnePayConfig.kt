package com.velsatec.onepay.models

import com.velsatec.onepay.api.OnePayEnvironment

/**
 * SDK Configuration data class
 */
data class OnePayConfig(
    val apiKey: String,
    val secretKey: String,
    val environment: OnePayEnvironment = OnePayEnvironment.TEST
)
