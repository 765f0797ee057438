/*
 * Names one transaction by profile and reference, which Gson writes as profile_id and
 * transaction_reference.
 */
package com.payment.paymentsdk.core.model.request

import com.google.gson.annotations.SerializedName

data class TransactionRequest(
    @field:SerializedName("profile_id") val profileId: String,
    @field:SerializedName("transaction_reference") val transactionReference: String
)
