/*
 * Card fields of a payment request; the default Gson that sends it leaves null fields out of the
 * JSON.
 */
package com.payment.paymentsdk.network.models.request

import com.google.gson.annotations.SerializedName

data class CardDetails(
    @field:SerializedName("security_code") val securityCode: String? = null,
    @field:SerializedName("exp_month") val expMonth: Int? = null,
    @field:SerializedName("exp_year") val expYear: Int? = null,
    @field:SerializedName("pan") val pan: String? = null
)
