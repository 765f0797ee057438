package com.payment.paymentsdk.sharedclasses.model.response

import com.google.gson.annotations.SerializedName

/** The gateway's answer to a transaction query: the transaction's current status. */
data class TransactionResponseBody(
    @field:SerializedName("transaction_reference") val transactionReference: String? = null,
    @field:SerializedName("status") val status: String? = null,
    @field:SerializedName("message") val message: String? = null
) {
    /**
     * True only for the exact "paid"; null, another case or any other status gives false.
     */
    val isPaid get() = status == "paid"
}
