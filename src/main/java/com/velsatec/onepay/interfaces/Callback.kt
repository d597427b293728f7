package com.velsatec.onepay.interfaces

/**
 * A generic callback interface for asynchronous operations.
 *
 * This interface is used throughout the OnePay SDK to return results
 * from API calls or payment processes.
 *
 * @param T The type of data expected on successful completion.
 */
interface Callback<T> {
    /**
     * Called on successful completion of an operation.
     *
     * @param data The data of type [T] resulting from the operation.
     */
    fun onSuccess(data: T)

    /**
     * Called when an operation fails.
     *
     * @param error A human-readable error message describing the failure.
     */
    fun onFailure(error: String)
}
