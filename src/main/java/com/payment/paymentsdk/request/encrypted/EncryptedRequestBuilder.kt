/*
 * Declares a builder that only forwards its Encryptor to EncryptedRequestBase.
 */
package com.payment.paymentsdk.request.encrypted

import com.payment.paymentsdk.crypto.Encryptor
import com.payment.paymentsdk.network.base.EncryptedRequestBase

class EncryptedRequestBuilder(encryptor: Encryptor) : EncryptedRequestBase(encryptor)
