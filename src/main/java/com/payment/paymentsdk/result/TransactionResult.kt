package com.payment.paymentsdk.result

import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody

/**
 * Sealed, so a when over a TransactionResult can be exhaustive without an else branch.
 */
sealed class TransactionResult {
    /** Holds a value of type [T]. */
    class Success<out T>(val data: T) : TransactionResult()

    /** Holds the error body returned by the API. */
    class ApiError(val errorResponseBody: ErrorResponseBody) : TransactionResult()

    object ConnectionFailure : TransactionResult()

    object UnexpectedFailure : TransactionResult()
}
