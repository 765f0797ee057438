package com.payment.paymentsdk.address

import com.payment.paymentsdk.integrationmodels.PaymentSdkShippingDetails

/**
 * Maps to the SDK shipping model.
 */
fun ShippingDetails.toPaymentSdkShippingDetails(): PaymentSdkShippingDetails =
    PaymentSdkShippingDetails(

        city,
        country,
        email,
        name,
        phone,
        state,
        street1,
        zip,
        )
