/*
 * Pairs a nullable shipping email with a nullable ShippingInfo under Gson-mapped keys.
 */
package com.payment.paymentsdk.token.model

import com.google.gson.annotations.SerializedName

data class PaymentShippingAddress(
    @field:SerializedName("email")
    var email: String? = null,

    @field:SerializedName("shipping")
    var shipping: ShippingInfo? = null
)
