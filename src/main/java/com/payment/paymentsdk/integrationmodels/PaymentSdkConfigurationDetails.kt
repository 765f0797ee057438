package com.payment.paymentsdk.integrationmodels

import java.util.Locale

/**
 * What a merchant's checkout hands to the SDK; ConfigDataValidator checks it before a payment.
 * Every parameter has a default, so Java gets a no-argument constructor and setters.
 */
data class PaymentSdkConfigurationDetails(
    var profileId: String? = null,
    var serverKey: String? = null,
    var clientKey: String? = null,
    var cartId: String? = null,
    var cartDescription: String? = null,
    var currencyCode: String? = null,
    var amount: Double? = null,
    var customerIp: String? = null,
    var merchantCountry: String? = null,
    var billingDetails: PaymentSdkBillingDetails? = null,
    var shippingDetails: PaymentSdkShippingDetails? = null,
    var showBillingInfo: Boolean = false,
    var showShippingInfo: Boolean = false,
    var forceShippingInfoValidation: Boolean = false,
    var alternativePaymentMethods: List<String>? = null,
    var token: String? = null,
    var tokenFormat: String? = null,
    var transactionClass: String? = "ecom",
    var transactionType: String? = "sale",
    var locale: Locale = Locale.ENGLISH
)
