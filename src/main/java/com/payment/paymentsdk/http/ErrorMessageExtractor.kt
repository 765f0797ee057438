@file:JvmName("ErrorMessageExtractor")

package com.payment.paymentsdk.http

import retrofit2.HttpException

/**
 * Reads the error body of the failed HTTP response, or returns null if there is none.
 */
fun HttpException.getRespBody(): String? {
    // The body stream can be read only once, so call this once per exception and keep the result.
    return response()?.errorBody()?.string()
}
