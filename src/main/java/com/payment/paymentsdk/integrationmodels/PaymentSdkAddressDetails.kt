package com.payment.paymentsdk.integrationmodels

import com.payment.paymentsdk.address.AddressDetails
import com.payment.paymentsdk.address.CustomerDetails
import com.payment.paymentsdk.address.ShippingDetails

/**
 * Both aliases name the same type, so either extension applies to any address.
 */
typealias PaymentSdkBillingDetails = AddressDetails
typealias PaymentSdkShippingDetails = AddressDetails

/** The billing address as the request's customer, with the customer's IP and (card holder) name. */
fun PaymentSdkBillingDetails.customerDetails(ip: String?, name: String? = this.name) =
    CustomerDetails(city, countryCode, email, ip, name, phone, state, addressLine, zip)

/**
 * A shipping address carries no IP.
 */
fun PaymentSdkShippingDetails.toShippingDetails() =
    ShippingDetails(city, countryCode, email, null, name, phone, state, addressLine, zip)
