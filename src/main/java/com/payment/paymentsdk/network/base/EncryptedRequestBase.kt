package com.payment.paymentsdk.network.base

import com.google.gson.Gson
import com.payment.paymentsdk.core.network.NetworkClient
import com.payment.paymentsdk.crypto.Encryptor
import com.payment.paymentsdk.network.models.PaymentResponse
import com.payment.paymentsdk.network.models.request.PaymentRequest
import com.payment.paymentsdk.sharedclasses.remote.TransactionWebService

/**
 * Encrypts a payment request as JSON with its Encryptor and posts it to the gateway. HTTP errors
 * (retrofit2.HttpException) and connection failures (IOException) reach the caller.
 */
open class EncryptedRequestBase(private val encryptor: Encryptor) {
    /**
     * Created once per instance, with the base URL read at construction.
     */
    private val webService = NetworkClient.retrofit().create(TransactionWebService::class.java)

    open suspend fun sendRequest(request: PaymentRequest?): PaymentResponse =
        webService.sendPayment(encryptor.encrypt(Gson().toJson(request)))
}
