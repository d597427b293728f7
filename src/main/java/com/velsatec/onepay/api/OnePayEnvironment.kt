/*
 * Pairs each environment constant with a fixed base URL string.
 */
package com.velsatec.onepay.api

enum class OnePayEnvironment(val baseUrl: String) {
    TEST("https://api.paygateway-test.example"),
    LIVE("https://api.paygateway.example")
}
