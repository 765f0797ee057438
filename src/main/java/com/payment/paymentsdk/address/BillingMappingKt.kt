package com.payment.paymentsdk.address

import com.payment.paymentsdk.integrationmodels.PaymentSdkBillingDetails

/**
 * Maps to the SDK billing model.
 */
fun CustomerDetails.toPaymentSdkBillingDetails(): PaymentSdkBillingDetails =
    PaymentSdkBillingDetails(
        city,
        country,
        email,
        name,
        phone,
        state,
        street1,
        zip
    )
