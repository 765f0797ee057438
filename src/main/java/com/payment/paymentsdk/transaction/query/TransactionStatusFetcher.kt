package com.payment.paymentsdk.transaction.query

import com.google.gson.Gson
import com.payment.paymentsdk.ui.toJson
import com.payment.paymentsdk.http.getRespBody
import com.payment.paymentsdk.core.network.NetworkClient
import com.payment.paymentsdk.core.model.request.TransactionRequest
import com.payment.paymentsdk.crypto.Encryptor
import com.payment.paymentsdk.result.TransactionResult
import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody
import com.payment.paymentsdk.sharedclasses.remote.TransactionWebService
import retrofit2.HttpException
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Responsible for query transaction-related web operations.
 * Fetches transaction data by transaction reference, handles encryption, and maps responses/errors.
 */
class TransactionStatusFetcher(
    private val encryptor: Encryptor
) {

    /**
     * The service is created once per fetcher instance and reused by every fetch.
     */
    private val transactionWebService = NetworkClient.retrofit()
        .create(TransactionWebService::class.java)

    /**
     * Fetch transaction details from the backend.
     *
     * @param transactionRef The original transaction reference.
     * @param profileId Merchant's profile identifier.
     * @return A [TransactionResult] wrapping the response or failure.
     */
    suspend fun fetchTransaction(transactionRef: String, profileId: String): TransactionResult {
        // Catch order matters: HttpException and IOException must come before Exception, or the
        // broad handler would swallow them.
        return try {
            val request = TransactionRequest(profileId, transactionRef)
            // Request mapping and encryption happen inside the try, so failures there are also
            // reported as UnexpectedFailure.
            val requestBody = encryptor.encrypt(request.toJson())
            val response = transactionWebService.queryTransaction(requestBody)

            TransactionResult.Success(response)
        } catch (e: HttpException) {
            // The error body is parsed inside its own try, so a missing or malformed body becomes
            // UnexpectedFailure instead of escaping the HttpException handler.
            val errorMessageJson = e.getRespBody()
            try {
                val errorResponse = Gson().fromJson(errorMessageJson, ErrorResponseBody::class.java)
                TransactionResult.ApiError(errorResponse)
            } catch (e : Exception) {
                TransactionResult.UnexpectedFailure
            }
        } catch (e: IOException) {
            TransactionResult.ConnectionFailure
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            TransactionResult.UnexpectedFailure
        }
    }
}
