/*
 * Sends a payment request through EncryptedRequestBase, which is set up with the given Encryptor.
 * The override only passes the request on to the base implementation.
 */
package com.payment.paymentsdk.cards.secure

import com.payment.paymentsdk.network.base.EncryptedRequestBase
import com.payment.paymentsdk.crypto.Encryptor
import com.payment.paymentsdk.network.models.PaymentResponse
import com.payment.paymentsdk.network.models.request.PaymentRequest

class TransactionRepository(encryptor: Encryptor) : EncryptedRequestBase(encryptor) {


    override suspend fun sendRequest(request: PaymentRequest?): PaymentResponse {
        return super.sendRequest(request)
    }

}
