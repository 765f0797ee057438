package com.payment.paymentsdk.network.models

import com.google.gson.annotations.SerializedName

/** The gateway's answer to a payment request; its reference is what a status query asks about. */
data class PaymentResponse(
    @field:SerializedName("transaction_reference") val transactionReference: String? = null,
    @field:SerializedName("status") val status: String? = null,
    @field:SerializedName("message") val message: String? = null
) {
    /**
     * Only the exact, case-sensitive "paid" counts; null or any other status is unpaid.
     */
    val isPaid get() = status == "paid"
}
