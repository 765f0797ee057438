package com.payment.paymentsdk.network.models.request

import com.google.gson.annotations.SerializedName
import com.payment.paymentsdk.address.CustomerDetails
import com.payment.paymentsdk.address.ShippingDetails
import com.payment.paymentsdk.token.model.SamPayTokenModel

/**
 * The payment request posted (encrypted) to the gateway; CardRequestBuilder and
 * PaymentRequestBuilder each fill the fields they know, the rest stay null.
 */
data class PaymentRequest(
    @field:SerializedName("amount") val amount: Double? = null,
    @field:SerializedName("currency") val currency: String? = null,
    @field:SerializedName("cart_description") val cartDescription: String? = null,
    @field:SerializedName("cart_id") val cartId: String? = null,
    @field:SerializedName("customer_details") val customerDetails: CustomerDetails? = null,
    @field:SerializedName("shipping_details") val shippingDetails: ShippingDetails? = null,
    @field:SerializedName("profile_id") val profileId: String? = null,
    @field:SerializedName("transaction_class") val transactionClass: String? = null,
    @field:SerializedName("transaction_type") val transactionType: String? = null,
    @field:SerializedName("locale") val locale: String? = null,
    @field:SerializedName("transaction_reference") val transactionReference: String? = null,
    @field:SerializedName("card_details") val cardDetails: CardDetails? = null,
    @field:SerializedName("token_format") val tokenFormat: String? = null,
    @field:SerializedName("payment_options") val paymentOptions: DeviceInfoPayload? = null,
    @field:SerializedName("redirect_url") val redirectUrl: String? = null,
    @field:SerializedName("callback_url") val callbackUrl: String? = null,
    @field:SerializedName("reference") val reference: String? = null,
    @field:SerializedName("tokenise") val tokenise: String? = null,
    @field:SerializedName("return_url") val returnUrl: String? = null,
    @field:SerializedName("user_defined") val userDefined: SamPayTokenModel? = null
)
