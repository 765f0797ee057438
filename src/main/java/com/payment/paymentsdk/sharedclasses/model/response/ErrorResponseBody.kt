package com.payment.paymentsdk.sharedclasses.model.response

import com.google.gson.annotations.SerializedName

/** The error body the gateway sends with a failed HTTP status. */
data class ErrorResponseBody(
    @field:SerializedName("code") val code: Int? = null,
    @field:SerializedName("message") val message: String? = null
)
