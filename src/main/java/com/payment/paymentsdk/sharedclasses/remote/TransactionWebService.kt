/*
 * Retrofit endpoints resolved against NetworkClient's base URL; both are suspend calls that return
 * the parsed JSON answer.
 */
package com.payment.paymentsdk.sharedclasses.remote

import com.payment.paymentsdk.network.models.PaymentResponse
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/** The gateway's endpoints; both take an encrypted JSON body (crypto.Encryptor). */
interface TransactionWebService {
    /**
     * A relative path, appended to the base URL, which ends in a slash.
     */
    @POST("transactions")
    suspend fun sendPayment(@Body body: RequestBody?): PaymentResponse

    @POST("transactions/query")
    suspend fun queryTransaction(@Body body: RequestBody?): TransactionResponseBody
}
