/*
 * Describes a token JSON object whose keys Gson maps through each annotation, with nested
 * DsPayload and PaymentShippingAddress objects under 3DS and payment_shipping_address.
 */
package com.payment.paymentsdk.token.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is a mutable var that defaults to null, except recurringPayment, a non-null Boolean
 * defaulting to false, so a missing recurring_payment key reads as false.
 */
data class SamPayTokenModel(

    @field:SerializedName("3DS")
    var dS: DsPayload? = null,

    @field:SerializedName("merchant_ref")
    var merchantRef: String? = null,

    @field:SerializedName("method")
    var method: String? = null,

    @field:SerializedName("payment_card_brand")
    var paymentCardBrand: String? = null,

    @field:SerializedName("payment_currency_type")
    var paymentCurrencyType: String? = null,

    @field:SerializedName("payment_eco_opt_in")
    var paymentEcoOptIn: String? = null,

    @field:SerializedName("payment_last4_dpan")
    var paymentLast4Dpan: String? = null,

    @field:SerializedName("payment_last4_fpan")
    var paymentLast4Fpan: String? = null,

    @field:SerializedName("payment_shipping_address")
    var paymentShippingAddress: PaymentShippingAddress? = null,

    @field:SerializedName("payment_shipping_method")
    var paymentShippingMethod: String? = null,

    @field:SerializedName("recurring_payment")
    var recurringPayment: Boolean = false
)
